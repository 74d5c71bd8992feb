// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
