// Stand-in for the runtime class ValueOutput: keeps the last value it is given.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.NodeData;

public class ValueOutput extends OutputValue {
    public Object value;

    public void value(NodeData node, Object value) {
        this.value = value;
    }
}
