// Stand-in for the runtime interface Transform: what the Out classes read of a transform.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.transform.MapTrace;

import java.util.Map;

public interface Transform {
    Block[] getOutputBlocks();

    Map<String, String[][]> getRestrictions();

    DiskBackedMap<CacheKey, MapTrace> getTraceMap();
}
