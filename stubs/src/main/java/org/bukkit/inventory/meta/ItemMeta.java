// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    Component displayName();

    void displayName(Component name);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasLore();

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
