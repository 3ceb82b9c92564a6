// Stand-in for the runtime interface PropertyNames: only named here.
package com.contivo.mixedruntime.runtime.wrapper;

public interface PropertyNames {
}
