// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
