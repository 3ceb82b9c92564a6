// Stand-in for the runtime class IterationList: the parse side's indices, one per open looping group.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.Block;

import java.util.ArrayList;
import java.util.List;

public class IterationList implements IterationHierarchy {
    private final List<Integer> indices = new ArrayList<Integer>();

    public CacheKey getKey(Block block, boolean source) {
        return new CacheKey(block.getXpath(), indices, false);
    }

    public CacheKey getLoopKey(Block block, boolean source) {
        return new CacheKey(block.getXpath(), indices, true);
    }

    public int getIndex(Block block, boolean source) {
        return indices.isEmpty() ? -1 : indices.get(indices.size() - 1);
    }

    public void addIndex(int index) {
        indices.add(index);
    }

    public int removeLastIndex() {
        return indices.remove(indices.size() - 1);
    }

    public void copy(IterationList other) {
        indices.clear();
        indices.addAll(other.indices);
    }
}
