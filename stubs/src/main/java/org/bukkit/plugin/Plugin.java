// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
