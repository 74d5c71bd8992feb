// Stand-in for Paper's server, not shipped with the plugin.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** An item's name, lore and persistent data. */
public class Meta implements ItemMeta, PersistentDataContainer {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private final Map<NamespacedKey, Object> data = new HashMap<>();
    private Component displayName;
    private List<Component> lore;

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        displayName = name;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return this;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Stores the value as given, a null one included, where Bukkit rejects a null value.
        data.put(key, value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(data.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // A value stored under another type gives null here, where Bukkit throws
        // IllegalArgumentException.
        return has(key, type) ? type.getComplexType().cast(data.get(key)) : null;
    }

    /** An item as data.yml keeps it: type, amount, and name, lore and persistent data in legacy text and plain values. */
    public static Map<String, Object> save(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<>(Map.of("type", item.getType().name(), "amount", item.getAmount()));
        if (!item.hasItemMeta()) return map;
        Meta meta = (Meta) item.getItemMeta();
        if (meta.displayName != null) map.put("name", LEGACY.serialize(meta.displayName));
        if (meta.lore != null) map.put("lore", meta.lore.stream().map(LEGACY::serialize).toList());
        Map<String, Object> data = new LinkedHashMap<>();
        meta.data.forEach((key, value) -> data.put(key.namespace() + ":" + key.key(), value));
        map.put("data", data);
        return map;
    }

    /** The item that {@link #save} wrote. */
    public static ItemStack load(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))), ((Number) map.get("amount")).intValue());
        if (!(map.get("data") instanceof Map<?, ?> data)) return item;
        Meta meta = new Meta();
        if (map.get("name") != null) meta.displayName = LEGACY.deserialize(String.valueOf(map.get("name")));
        if (map.get("lore") instanceof List<?> lines) meta.lore = lines.stream().map(line -> (Component) LEGACY.deserialize(String.valueOf(line))).toList();
        data.forEach((key, value) -> {
            String[] parts = String.valueOf(key).split(":");
            meta.data.put(new NamespacedKey(parts[0], parts[1]), value);
        });
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public Meta clone() {
        Meta copy = new Meta();
        copy.displayName = displayName;
        copy.lore(lore);
        copy.data.putAll(data);
        return copy;
    }
}
