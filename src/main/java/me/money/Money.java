/*
 * Bukkit plugin entry point that creates one Currencyandcommands object and registers it as the
 * executor for each listed command and as an event listener, so all of them share its state. On
 * shutdown that same object is asked to save its data.
 */
package me.money;

import org.bukkit.plugin.java.JavaPlugin;

public final class Money extends JavaPlugin {

    /**
     * One handler shared by every command and the listener; it stays null until onEnable assigns
     * it.
     */
    private Currencyandcommands logic;

    @Override
    public void onEnable() {
        // Initialize the main logic handler
        logic = new Currencyandcommands(this);

        // --- Command Registration ---

        // Economy Commands
        getCommand("sell").setExecutor(logic);
        // Each name must be declared in plugin.yml, because getCommand returns null for unknown
        // commands.
        getCommand("pay").setExecutor(logic);
        getCommand("ah").setExecutor(logic);
        getCommand("setprice").setExecutor(logic);
        getCommand("rank").setExecutor(logic);
        getCommand("adminpanel").setExecutor(logic);
        getCommand("baltop").setExecutor(logic);
        getCommand("withdraw").setExecutor(logic);

        // Spawn Commands
        getCommand("setspawn").setExecutor(logic);
        getCommand("spawn").setExecutor(logic);

        // Home Commands
        getCommand("sethome").setExecutor(logic);
        getCommand("home").setExecutor(logic);
        getCommand("delhome").setExecutor(logic);

        // Random Teleport
        getCommand("rtp").setExecutor(logic);

        // Communication (Ignore, PMs)
        getCommand("ignore").setExecutor(logic);
        getCommand("msg").setExecutor(logic);
        getCommand("reply").setExecutor(logic);

        // TPA System
        getCommand("tpa").setExecutor(logic);
        getCommand("tpaccept").setExecutor(logic);
        getCommand("tpdeny").setExecutor(logic);

        // Register Event Listener
        getServer().getPluginManager().registerEvents(logic, this);

        getLogger().info("Money plugin for Moonvale enabled!");
    }

    @Override
    public void onDisable() {
        // Skips saving when onEnable never ran or failed before assigning the handler.
        if (logic != null) {
            logic.saveData();
        }
        getLogger().info("Money plugin disabled.");
    }
}
