// Stand-in for the runtime class NodeData: a named node handed to an Output.
package com.contivo.mixedruntime.common;

public abstract class NodeData {
    private final String name;

    protected NodeData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
