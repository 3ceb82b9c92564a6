// Stand-in for the runtime class FieldData: a field element handed to Output.value.
package com.contivo.mixedruntime.common;

public class FieldData extends NodeData {
    public enum FieldType {
        element
    }

    private boolean defaultValue;

    public FieldData(String name, String namespace, int minOccurs, int type, boolean nillable, FieldType fieldType, Object attributes) {
        super(name);
    }

    public FieldData(String name, String namespace, int minOccurs, int type, boolean nillable, FieldType fieldType, boolean mandatory,
            Object attributes, boolean sensitive, String localName) {
        super(name);
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }
}
