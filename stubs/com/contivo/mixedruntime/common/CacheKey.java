// Stand-in for the runtime class CacheKey: an xpath, the loop indices that lead to it, and whether it marks a loop's end.
package com.contivo.mixedruntime.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CacheKey {
    private final String xpath;
    public final List<Integer> indices;
    private final boolean loopEnd;

    public CacheKey(String xpath, List<Integer> indices, boolean loopEnd) {
        this.xpath = xpath;
        this.indices = new ArrayList<Integer>(indices);
        this.loopEnd = loopEnd;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        return loopEnd == other.loopEnd && xpath.equals(other.xpath) && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(xpath, indices, loopEnd);
    }

    @Override
    public String toString() {
        return xpath + indices + (loopEnd ? " (loop end)" : "");
    }

    /** The key of a target value together with its logical record, for messages. */
    public static class MessageKey {
        private final CacheKey key;
        private final String logicalRecord;

        public MessageKey(CacheKey key, String logicalRecord) {
            this.key = key;
            this.logicalRecord = logicalRecord;
        }

        @Override
        public String toString() {
            return logicalRecord + " at " + key;
        }
    }
}
