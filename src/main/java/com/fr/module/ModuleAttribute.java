package com.fr.module;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块配置上的属性.
 */
public enum ModuleAttribute {
    /**
     * Class name of the module's activator; blank gives a virtual one.
     */
    Activator("activator", ""),
    /**
     * Path of another module file whose tree replaces this element.
     */
    Ref("ref", "");

    private final String name;
    private final String defaultValue;

    ModuleAttribute(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getDefault() {
        return defaultValue;
    }

    /**
     * XML attribute names to attributes; unknown names are left out.
     */
    public static Map<ModuleAttribute, String> convert(Map<String, String> attrs) {
        Map<ModuleAttribute, String> result = new HashMap<ModuleAttribute, String>();
        if (attrs == null) {
            return result;
        }
        for (ModuleAttribute attribute : values()) {
            if (attrs.containsKey(attribute.name)) {
                result.put(attribute, attrs.get(attribute.name));
            }
        }
        return result;
    }
}
