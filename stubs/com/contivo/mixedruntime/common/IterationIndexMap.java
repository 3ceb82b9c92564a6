// Stand-in for the runtime class IterationIndexMap: the output side's index of each looping block.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.Block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IterationIndexMap implements IterationHierarchy {
    private final Map<Block, Integer> indexes = new HashMap<Block, Integer>();

    /** Stores the index for the block and for the source block of each association in its own loop control. */
    public void setIndex(Block block, boolean source, int index) {
        indexes.put(block, index);
        for (LoopingControl control : block.getLoopControl()) {
            if (control.block == block) {
                for (LoopingControl.LoopingAssociation association : control.associations) {
                    indexes.put(association.source, index);
                }
            }
        }
    }

    public int getIndex(Block block, boolean source) {
        Integer index = indexes.get(block);
        return index == null ? -1 : index;
    }

    /** The block's xpath with the indices stored for it and its parents, outermost first. */
    public CacheKey getKey(Block block, boolean source) {
        return new CacheKey(block.getXpath(), indicesFrom(block), false);
    }

    /** The key that marks the end of the block's loop: the indices of its parents only. */
    public CacheKey getLoopKey(Block block, boolean source) {
        return new CacheKey(block.getXpath(), indicesFrom(block.getParent()), true);
    }

    private List<Integer> indicesFrom(Block block) {
        List<Integer> list = new ArrayList<Integer>();
        for (Block b = block; b != null; b = b.getParent()) {
            Integer index = indexes.get(b);
            if (index != null) {
                list.add(index);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public IterationIndexMap makeCopy() {
        IterationIndexMap copy = new IterationIndexMap();
        copy.indexes.putAll(indexes);
        return copy;
    }
}
