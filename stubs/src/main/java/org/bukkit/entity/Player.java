// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean isOnline();

    void setHealth(double health);

    void setScoreboard(Scoreboard scoreboard);

    void updateCommands();
}
