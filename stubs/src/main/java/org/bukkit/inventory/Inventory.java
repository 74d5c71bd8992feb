// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void clear();

    int firstEmpty();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
