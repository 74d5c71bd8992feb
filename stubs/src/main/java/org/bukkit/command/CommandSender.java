// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);
}
