// Stand-in for the runtime enum IOType.
package com.contivo.mixedruntime.model;

public enum IOType {
    XML
}
