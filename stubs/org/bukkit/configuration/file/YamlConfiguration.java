// Stand-in for the Bukkit API: a configuration kept in a YAML file; item stacks are written as maps marked "==: ItemStack".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    /**
     * Keys are stored flat here; Bukkit splits a path at its dots into nested sections.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    public ConfigurationSection getRoot() {
        return this;
    }

    public void save(File file) throws IOException {
        Map<String, Object> plain = new LinkedHashMap<>();
        values.forEach((key, value) -> plain.put(key, convert(value)));
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(plain));
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(Files.readString(file.toPath()));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (!(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map.");
        }
        values.clear();
        ((Map<String, Object>) loaded).forEach((key, value) -> values.put(key, convert(value)));
    }

    /**
     * Only ItemStack is serialized here, with lists walked but nested maps not, whereas Bukkit
     * handles any ConfigurationSerializable.
     */
    private static Object convert(Object value) {
        if (value instanceof ItemStack) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", "ItemStack");
            map.putAll(((ItemStack) value).serialize());
            return map;
        }
        if (value instanceof Map && "ItemStack".equals(((Map<?, ?>) value).get("=="))) {
            return ItemStack.deserialize((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(YamlConfiguration::convert).collect(Collectors.toCollection(ArrayList::new));
        }
        return value;
    }
}
