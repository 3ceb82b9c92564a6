// Stand-in for the runtime class OutputValue: an Output with empty defaults.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.NodeData;

import java.io.IOException;

public abstract class OutputValue implements Output {
    public abstract void value(NodeData node, Object value);

    public void start(GroupData group) {
    }

    public void end() {
    }

    public void close() throws IOException {
    }

    public void setForceOutput(boolean forceOutput) {
    }

    public void setFillMinOccurs(boolean fillMinOccurs) {
    }

    public boolean isHasData() {
        return false;
    }

    public void setHasData(boolean hasData) {
    }

    public void resetIndex() {
    }

    public void setIndex(int index) {
    }

    public void setLooping() {
    }
}
