// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.inventory;

public interface InventoryHolder {
}
