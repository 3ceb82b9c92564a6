// Stand-in for the runtime interface MessageConstants: only named here.
package com.contivo.mixedruntime;

public interface MessageConstants {
}
