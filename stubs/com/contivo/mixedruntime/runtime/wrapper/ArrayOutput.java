// Stand-in for the runtime class ArrayOutput: the host's sinks for the documents of one target, and the results.
package com.contivo.mixedruntime.runtime.wrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ArrayOutput<S, T> {
    private final List<T> results = Collections.synchronizedList(new ArrayList<T>());

    /** A new sink for the next document. */
    public abstract S nextOutput();

    /** The document that was written into the sink. */
    public abstract T convertToType(S sink);

    public void add(T result) {
        results.add(result);
    }

    /** Marks the end of the target's documents; nothing here reads the mark. */
    public void setFinished() {
    }

    /** The documents, in the order the pool finished them. */
    public List<T> getResults() {
        return results;
    }
}
