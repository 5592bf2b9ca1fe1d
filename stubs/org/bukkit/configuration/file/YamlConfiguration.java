// Bukkit API stand-in: nested maps under dotted paths, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();
    private YamlConfiguration defaults;

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.root = Objects.requireNonNullElse(new Yaml().load(reader), config.root);
        return config;
    }

    /**
     * Never consults the defaults, unlike Bukkit, where a missing path falls back to them.
     */
    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) { return Objects.toString(get(path), def); }

    public double getDouble(String path, double def) { return get(path) instanceof Number value ? value.doubleValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number value ? value.longValue() : def; }

    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> value ? value : def; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // A null value is stored here rather than removing the key as Bukkit does.
        map.put(keys[keys.length - 1], value);
    }

    public void setDefaults(YamlConfiguration defaults) { this.defaults = defaults; }

    public YamlConfiguration options() { return this; }

    /**
     * Merges the defaults into the loaded values at once, keeping existing keys, instead of only
     * setting a flag for later.
     */
    public void copyDefaults(boolean copyDefaults) {
        if (copyDefaults) {
            merge(root, defaults.root);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> defaults) {
        defaults.forEach((key, value) -> {
            if (target.putIfAbsent(key, value) instanceof Map<?, ?> own && value instanceof Map<?, ?>) {
                merge((Map<String, Object>) own, (Map<String, Object>) value);
            }
        });
    }
}
