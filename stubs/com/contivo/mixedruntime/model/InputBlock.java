// Stand-in for the runtime class InputBlock: a source block, filled by the parser.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.transform.MapTrace;

public abstract class InputBlock extends BlockBase {
    /** Stores what the parser holds for this block under the current iteration. */
    public void populate(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context context, Object parser,
            DiskBackedMap<CacheKey, MapTrace> traceMap) {
    }

    /** Called at the group's end tag. */
    public void finish(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Context context, Object parser) {
    }

    /** Called on a looping block when its parent group ends. */
    public void endLoop(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Object parser, Context context) {
    }
}
