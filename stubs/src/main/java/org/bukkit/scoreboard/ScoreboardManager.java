// Stand-in for Paper, not shipped with the plugin.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getNewScoreboard();
}
