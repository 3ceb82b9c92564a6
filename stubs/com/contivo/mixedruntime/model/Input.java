// Stand-in for the runtime interface Input: a source that a transform reads.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;

import java.util.Map;

public interface Input {
    boolean hasSource();

    void setContext(Context context);

    Block[] getOutputBlocks();

    Map<String, Integer> getBlockMap();

    DiskBackedMap<CacheKey, Object> getDataMap();

    /** Starts the parse; the data arrives in the data map. */
    void parse();
}
