// Stand-in for the runtime class FFD (flat-file definition): only named here.
package com.contivo.mixedruntime.runtime.ffd;

public class FFD {
}
