// Stand-in for the runtime interface TransformClassProperties: only named here.
package com.contivo.mixedruntime.runtime.wrapper;

public interface TransformClassProperties {
}
