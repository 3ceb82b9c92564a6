// Stand-in for the runtime class MapTrace: only named here.
package com.contivo.transform;

public class MapTrace {
}
