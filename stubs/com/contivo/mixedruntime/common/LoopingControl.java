// Stand-in for the runtime class LoopingControl: a target block looping over source blocks.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.Block;

import java.util.List;

public class LoopingControl {
    public enum Status {
        HASNEXT, INCOMPLETE, COMPLETE
    }

    public static class LoopingAssociation {
        final Block source;
        /** The index of the input that the source block belongs to. */
        final int input;

        public LoopingAssociation(Block source, List<?> conditions, int input) {
            this.source = source;
            this.input = input;
        }
    }

    final Block block;
    final List<LoopingAssociation> associations;

    public LoopingControl(Block block, List<LoopingAssociation> associations, int minOccurs, int maxOccurs) {
        this.block = block;
        this.associations = associations;
    }
}
