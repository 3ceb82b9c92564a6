// Stand-in for the runtime enum Tag.
package com.contivo.transform;

public enum Tag {
    FATAL, ERROR
}
