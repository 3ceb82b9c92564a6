// Stand-in for the runtime interface Block: one node of a source or target layout.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.DependencyAnalyzer;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.LoopingControl;
import com.contivo.transform.MapTrace;

import java.util.List;

public interface Block {
    String getXpath();

    String getName();

    Block getParent();

    boolean isLooping();

    boolean isSensitive();

    /** Null for a group; a field has a format. */
    FieldFormat getFieldFormat();

    List<LoopingControl> getLoopControl();

    List<DependencyAnalyzer.Dependency> getDependencies();

    void start(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context context,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output output);

    void end(Output output);

    void process(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context context,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output output);
}
