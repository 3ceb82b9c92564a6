// Stand-in for the runtime interface IterationHierarchy: turns a block and the current loop indices into a key.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.Block;

public interface IterationHierarchy {
    CacheKey getKey(Block block, boolean source);

    CacheKey getLoopKey(Block block, boolean source);

    int getIndex(Block block, boolean source);
}
