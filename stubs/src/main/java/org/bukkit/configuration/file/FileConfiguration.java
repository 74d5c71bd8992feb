// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import standin.Meta;

/** Values under dotted paths, kept as nested maps; a Location as its world name and coordinates, an ItemStack as {@link Meta#save}. */
public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(keys[i]);
        }
        // Locations and items become plain maps at once, so other getters see a map there; Bukkit
        // keeps the object itself, and getConfigurationSection on it gives null.
        String last = keys[keys.length - 1];
        if (value == null) map.remove(last);
        else if (value instanceof Location l) map.put(last, new LinkedHashMap<>(Map.of(
                "world", l.getWorld().getName(), "x", l.getX(), "y", l.getY(), "z", l.getZ())));
        else if (value instanceof ItemStack item) map.put(last, Meta.save(item));
        else map.put(last, value);
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        if (!(get(path) instanceof Map<?, ?> map)) return null;
        return deep -> keys(map, "", deep, new LinkedHashSet<>());
    }

    private static Set<String> keys(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map<?, ?> inner) keys(inner, prefix + entry.getKey() + ".", true, keys);
        }
        return keys;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof Map<?, ?> map && map.containsKey("type") ? Meta.load(map) : null;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Any element becomes text here; Bukkit keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> values) for (Object v : values) list.add(String.valueOf(v));
        return list;
    }

    public Location getLocation(String path) {
        if (!(get(path) instanceof Map<?, ?> map) || !map.containsKey("world")) return null;
        return new Location(Bukkit.getWorld(String.valueOf(map.get("world"))), ((Number) map.get("x")).doubleValue(),
                ((Number) map.get("y")).doubleValue(), ((Number) map.get("z")).doubleValue());
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }
}
