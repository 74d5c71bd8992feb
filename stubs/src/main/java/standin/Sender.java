// Stand-in for Paper's server, not shipped with the plugin.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/** Whoever receives messages: each one is printed behind the receiver's name. */
class Sender implements CommandSender {
    protected final ConsoleServer server;
    private final String name;
    private final List<PermissionAttachment> attachments = new ArrayList<>();

    Sender(ConsoleServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ConsoleServer.strip(message));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(ConsoleServer.plain(message));
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public boolean hasPermission(String node) {
        // Ops pass every check here, even for a node an attachment sets false, where in Bukkit
        // that attachment value wins over op.
        if (isOp()) return true;
        for (PermissionAttachment attachment : attachments) {
            Boolean value = attachment.getPermissions().get(node);
            if (value != null) return value;
        }
        return false;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }
}
