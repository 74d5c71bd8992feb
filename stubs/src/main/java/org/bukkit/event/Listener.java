// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.event;

public interface Listener {
}
