// Stand-in for Paper's server, not shipped with the plugin.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A row of slots with a title; a player's own holds the main hand in slot 0. */
class SlotInventory implements PlayerInventory, InventoryView {
    private final ItemStack[] slots;
    private final Component title;

    SlotInventory(int size, Component title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    @Override
    public Component title() {
        return title;
    }

    ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        // Each item goes whole into the first empty slot, where Bukkit merges it into matching
        // stacks and splits it by the maximum stack size.
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) leftOver.put(i, items[i]);
            else slots[slot] = items[i];
        }
        return leftOver;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return getItem(0) != null ? getItem(0) : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    void print(ConsoleServer server) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null) server.print("  " + i + ": " + ConsoleServer.describe(slots[i]));
    }
}
