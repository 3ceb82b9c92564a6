// Stand-in for the runtime interface IDataLoader: only named here.
package com.contivo.mixedruntime;

public interface IDataLoader {
}
