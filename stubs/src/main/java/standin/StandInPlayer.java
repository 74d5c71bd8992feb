// Stand-in for Paper's server, not shipped with the plugin.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

/** A player typed in at the console; kept, with place and inventory, between joins. */
class StandInPlayer extends Sender implements Player {
    final SlotInventory inventory = new SlotInventory(36, Component.text("Inventory"));
    private final UUID id;
    Location location;
    SlotInventory open;
    Sidebar sidebar;
    boolean online;

    StandInPlayer(ConsoleServer server, String name) {
        super(server, name);
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        location = new Location(server.world, 0.5, 64, 0.5);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        // This stub always succeeds without firing a teleport event, unlike Paper.
        location = target.clone();
        server.print("* " + getName() + " teleports to " + location);
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        open = (SlotInventory) inventory;
        server.print("* " + getName() + " opens \"" + ConsoleServer.plain(open.title()) + "\"");
        open.print(server);
        return open;
    }

    @Override
    public void closeInventory() {
        SlotInventory closing = open;
        open = null;
        if (closing != null) server.fire(new InventoryCloseEvent(closing, closing, this));
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void setHealth(double health) {
        // Health is not stored in this stub, and only a value at or below zero has an effect,
        // which is a printed death; Paper keeps the value and rejects one outside zero to the
        // maximum.
        if (health <= 0) server.print("* " + getName() + " dies");
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        sidebar = (Sidebar) scoreboard;
    }

    @Override
    public void updateCommands() {
        // a client would be sent the commands it may now use; the console has none
    }
}
