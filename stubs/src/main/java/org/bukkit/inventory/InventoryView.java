// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public interface InventoryView {
    Component title();
}
