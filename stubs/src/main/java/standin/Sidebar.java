// Stand-in for Paper's server, not shipped with the plugin.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/** A scoreboard with one objective, shown as the sidebar. */
class Sidebar implements Scoreboard, Objective {
    private final Map<String, Integer> scores = new LinkedHashMap<>();
    private Component title = Component.empty();

    @Override
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        // A second objective replaces the first; Bukkit throws on a repeated name.
        title = displayName;
        return this;
    }

    @Override
    public void setDisplaySlot(DisplaySlot slot) {
        // the sidebar is the only slot there is
    }

    @Override
    public Score getScore(String entry) {
        return score -> scores.put(entry, score);
    }

    /** The title, then the entries from the highest score down. */
    List<String> lines() {
        List<String> lines = new ArrayList<>(List.of(ConsoleServer.plain(title)));
        scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> lines.add(ConsoleServer.strip(e.getKey())));
        return lines;
    }
}
