// Stand-in for the runtime class FieldFormat: a field's format; it passes values through as text.
package com.contivo.mixedruntime.common;

public class FieldFormat {
    public enum WSProcType {
        PRESERVE
    }

    public static class ValueLimiters {
        public ValueLimiters(Object minValue, boolean minInclusive, Object maxValue, boolean maxInclusive) {
        }
    }

    public static class WSPadFlags {
        public WSPadFlags(boolean trim, WSProcType wsProc, boolean pad, char padChar, boolean leftPad, boolean collapse) {
        }
    }

    public FieldFormat(int type, int minOccurs, int minLength, int maxLength, int precision, boolean signed, int scale,
            ValueLimiters limiters, WSPadFlags wsPadFlags, String pattern, String[][] enumeration, int flags, Object mask,
            boolean nillable, Object defaultValue, int justify, int whiteSpace, int padding, boolean validate,
            Object dateFormat, boolean sensitive) {
    }

    public Object prepareTargetFieldData(Context context, String xpath, boolean validate, boolean truncate, boolean mandatory,
            Object value, CacheKey.MessageKey messageKey, boolean custom) {
        return value == null ? null : value.toString();
    }

    public Object prepareTargetFieldData(Context context, String xpath, boolean validate, boolean truncate, boolean mandatory,
            Object value, CacheKey.MessageKey messageKey, boolean custom, Boolean isSensitive) {
        return prepareTargetFieldData(context, xpath, validate, truncate, mandatory, value, messageKey, custom);
    }
}
