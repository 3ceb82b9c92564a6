// Stand-in for the runtime class ParserUtil: stores parsed values under their keys and reads them back.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.InputParser;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.transform.MapTrace;

import java.util.Collections;

public class ParserUtil {
    /** Stored for a block that its group did not hold. */
    public static final Object NO_DATA = new Object();

    /** Returned when a loop has fewer iterations than its minimum. */
    public static final Object BLANK_MIN_ERROR_DATA = new Object();

    /** Ends a parse once the context is terminated. */
    public static class InputTerminated extends RuntimeException {
    }

    public static Object getData(Block block, int minOccurs, boolean iterationValidationOff, IterationHierarchy hierarchy,
            DiskBackedMap<CacheKey, Object> dataMap, Context context, DiskBackedMap<CacheKey, MapTrace> traceMap) {
        return dataMap.get(hierarchy.getKey(block, true));
    }

    /** Stores the iteration index of a looping group. */
    public static void populateGroup(Block block, CacheKey key, int index, int maxOccurs, boolean iterationValidationOff,
            IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context context, Object parser,
            DiskBackedMap<CacheKey, MapTrace> traceMap) {
        dataMap.put(key, index);
    }

    /** Stores the text of the element the parser is on. */
    public static void populateField(Block block, CacheKey key, int minOccurs, int maxOccurs, boolean iterationValidationOff,
            boolean validate, IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context context,
            Object parser, DiskBackedMap<CacheKey, MapTrace> traceMap, boolean trim, boolean sensitive) {
        dataMap.put(key, ((InputParser) parser).getCurrText());
    }

    public static void fillNoData(Block[] blocks, int from, int to, IterationHierarchy hierarchy,
            DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap, Context context, Object parser) {
        for (int i = from; i <= to; i++) {
            dataMap.putIfAbsent(hierarchy.getKey(blocks[i], true), NO_DATA);
        }
    }

    public static void fillNoData(Block[] blocks, int from, int to, IterationHierarchy hierarchy,
            DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap, Context context, Object parser,
            boolean validate) {
        fillNoData(blocks, from, to, hierarchy, dataMap, traceMap, context, parser);
    }

    public static boolean isNoData(Object data) {
        return data == null || data == NO_DATA || isEmptyStringData(data);
    }

    public static boolean isEmptyStringData(Object data) {
        return "".equals(data);
    }

    public static boolean isBlankTargetData(Object data) {
        return data == null || data.toString().trim().isEmpty();
    }

    /** The value; else an empty one when output is forced, else null. */
    public static Object getValue(FieldFormat format, Context context, String xpath, Object value, boolean validate,
            boolean forceOutput, boolean mandatory, Object messageKey) {
        return value != null ? value : forceOutput ? "" : null;
    }

    public static int getLastIndex(CacheKey key) {
        return key.indices.isEmpty() ? -1 : key.indices.get(key.indices.size() - 1);
    }

    public static CacheKey.MessageKey convertToMessageKey(CacheKey key, String logicalRecord, boolean custom) {
        return new CacheKey.MessageKey(key, logicalRecord);
    }

    /** Reports a block whose index is below the minimum. */
    public static Object doMinIterationValidation(Context context, IterationHierarchy hierarchy, Block block, int minimum,
            boolean iterationValidationOff, DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap,
            boolean custom) {
        if (hierarchy.getIndex(block, false) < minimum) {
            context.addMessage(10, block.getXpath(), new String[] { block.getXpath() }, null, null,
                    Collections.<String, Object>singletonMap("minimum", minimum), null);
            return BLANK_MIN_ERROR_DATA;
        }
        return null;
    }
}
