// Stand-in for the Bukkit API: the values of a configuration, by their top-level names.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public String getString(String path, String def) {
        // Dots in a path are not split into sections here, unlike Bukkit.
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public List<?> getList(String path) {
        Object value = values.get(path);
        return value instanceof List ? (List<?>) value : null;
    }
}
