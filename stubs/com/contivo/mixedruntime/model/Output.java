// Stand-in for the runtime interface Output: where a target document is written.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.NodeData;

import java.io.IOException;

public interface Output {
    void start(GroupData group);

    void value(NodeData node, Object value);

    void end();

    void close() throws IOException;

    void setForceOutput(boolean forceOutput);

    void setFillMinOccurs(boolean fillMinOccurs);

    boolean isHasData();

    void setHasData(boolean hasData);

    void resetIndex();

    void setIndex(int index);

    void setLooping();
}
