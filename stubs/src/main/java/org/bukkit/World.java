// Stand-in for Paper, not shipped with the plugin.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    int getHighestBlockYAt(Location location);

    Item dropItem(Location location, ItemStack item);
}
