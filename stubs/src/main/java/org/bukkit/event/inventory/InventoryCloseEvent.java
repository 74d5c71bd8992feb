// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent {
    private final InventoryView view;
    private final Inventory inventory;
    private final HumanEntity player;

    /**
     * Unlike Bukkit, player and inventory are kept apart from the view.
     */
    public InventoryCloseEvent(InventoryView view, Inventory inventory, HumanEntity player) {
        this.view = view;
        this.inventory = inventory;
        this.player = player;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }
}
