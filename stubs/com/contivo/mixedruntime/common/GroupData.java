// Stand-in for the runtime class GroupData: a group element handed to Output.start.
package com.contivo.mixedruntime.common;

public class GroupData extends NodeData {
    public GroupData(String name, String namespace, boolean nillable, Object attributes) {
        super(name);
    }
}
