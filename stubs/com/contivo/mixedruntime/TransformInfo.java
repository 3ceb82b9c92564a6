// Stand-in for the runtime class TransformInfo: a property map.
package com.contivo.mixedruntime;

import java.util.HashMap;
import java.util.Map;

public class TransformInfo {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
