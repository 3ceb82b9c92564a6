// Stand-in for the runtime class DependencyAnalyzer: the dependency a target block declares on a source block.
package com.contivo.mixedruntime;

import com.contivo.mixedruntime.model.Block;

public class DependencyAnalyzer {
    public enum DependencyType {
        SOURCE, SOURCE_LOOP, LOOPING_ASSOCIATION
    }

    public static class Dependency {
        public final Block block;
        public final DependencyType type;
        /** The index of the input that the block belongs to. */
        public final int input;

        public Dependency(Block block, DependencyType type, int input) {
            this.block = block;
            this.type = type;
            this.input = input;
        }
    }
}
