// Stand-in for Bukkit's FileConfiguration: a YAML file read by SnakeYAML, with dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<?, ?> root;

    public FileConfiguration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            this.root = new Yaml().load(in);
        } catch (IOException e) {
            // No file: every key takes its default.
        }
    }

    private Object get(String path) {
        Object value = this.root;
        for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    public String getString(String path, String def) {
        Object value = this.get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return this.get(path) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return this.get(path) instanceof Boolean b ? b : def;
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String path) {
        // Elements keep their YAML types, unlike Bukkit, which turns numbers and booleans in the
        // list into strings.
        return this.get(path) instanceof List<?> list ? (List<String>) list : new ArrayList<>();
    }
}
