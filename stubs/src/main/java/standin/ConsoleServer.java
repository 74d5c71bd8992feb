// Stand-in for Paper's server, not shipped with the plugin.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * A server with one flat world, run from the console: it loads the plugin named by plugin.yml,
 * takes one action a line and prints what each player and the console receive.
 */
public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
    final List<ItemStack> drops = new ArrayList<>();
    final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public int getHighestBlockYAt(Location location) {
            // Every column is 64 high here, where a real world reports the highest non-air block
            // at the location.
            return 64;
        }

        @Override
        public Item dropItem(Location location, ItemStack item) {
            drops.add(item);
            print("* " + describe(item) + " dropped at " + location);
            return () -> item;
        }
    };
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Console console = new Console();
    private final JavaPlugin plugin;
    private long tick;

    /** Loads and enables the plugin, its data folder under root/plugins. */
    @SuppressWarnings("unchecked")
    public ConsoleServer(File root, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, spec) ->
                commands.put(label, new PluginCommand(label, String.valueOf(spec.get("usage")))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.run(line);
        server.stop();
    }

    /** Carries out one action line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "quit" -> quit(online(words[1]));
                case "look" -> look(words[1]);
                case "wait" -> {
                    for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) {
                        Thread.sleep(50);
                        tick();
                    }
                }
                default -> act(online(words[0]), words, line);
            }
        } catch (RuntimeException | InterruptedException e) {
            print("? cannot read: " + line + " (" + e.getMessage() + ")");
        }
    }

    private void act(StandInPlayer player, String[] words, String line) {
        String action = words[1];
        if (action.startsWith("/")) {
            command(player, action.substring(1), Arrays.copyOfRange(words, 2, words.length));
            return;
        }
        switch (action) {
            case "says" -> {
                AsyncChatEvent chat = new AsyncChatEvent(player, Component.text(line.trim().split("\\s+", 3)[2]));
                // Fired on the caller's thread, where Paper fires player chat off the main thread.
                fire(chat);
                if (!chat.isCancelled()) broadcast(Component.text("<" + player.getName() + "> ").append(chat.message()));
            }
            case "moves" -> {
                fire(new PlayerMoveEvent(player, player.getLocation()));
                player.location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
            }
            case "hits" -> fire(new EntityDamageByEntityEvent(player, online(words[2])));
            case "holds" -> player.inventory.setItemInMainHand(stack(words, 2));
            case "puts" -> openBy(player).setItem(Integer.parseInt(words[2]), stack(words, 3));
            case "clicks" -> fire(new InventoryClickEvent(openBy(player), player, openBy(player).getItem(Integer.parseInt(words[2]))));
            case "closes" -> player.closeInventory();
            case "uses" -> fire(new PlayerInteractEvent(player, player.inventory.getItem(0)));
            default -> throw new IllegalArgumentException("no action " + action);
        }
    }

    private static ItemStack stack(String[] words, int at) {
        return new ItemStack(Material.valueOf(words[at].toUpperCase()), words.length > at + 1 ? Integer.parseInt(words[at + 1]) : 1);
    }

    private static SlotInventory openBy(StandInPlayer player) {
        if (player.open == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        return player.open;
    }

    private void command(StandInPlayer player, String label, String[] args) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            player.sendMessage("Unknown command.");
            return;
        }
        try {
            // The usage text is sent unchanged and no permission is checked, where Bukkit tests
            // the command's permission first and replaces <command> in the usage with the label.
            if (!command.getExecutor().onCommand(player, command, label, args)) player.sendMessage(command.getUsage());
        } catch (RuntimeException e) {
            report(e);
            player.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void join(String name) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(this, name));
        if (player.online) throw new IllegalStateException(name + " is online already");
        player.online = true;
        fire(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        player.closeInventory();
        fire(new PlayerQuitEvent(player));
        player.online = false;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null || !player.online) throw new IllegalStateException(name + " is not online");
        return player;
    }

    private void look(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        print("* " + player.getName() + " is at " + player.location + ", holding " + describe(player.inventory.getItemInMainHand()));
        player.inventory.print(this);
        if (player.sidebar != null) for (String line : player.sidebar.lines()) print("  | " + line);
    }

    /** Every online player quits, then the plugin is disabled. */
    public void stop() {
        for (Player player : getOnlinePlayers()) quit((StandInPlayer) player);
        plugin.onDisable();
    }

    /** Calls each event handler whose parameter fits the event. */
    void fire(Object event) {
        // Handlers run in listener registration order and priority and ignoreCancelled are never
        // read, where Bukkit orders them by priority and skips those that ignore cancelled events
        // once one cancels.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Only public methods are found here, where Bukkit also registers handlers
                // declared non-public in the listener class itself.
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    report(e.getCause());
                } catch (IllegalAccessException e) {
                    report(e);
                }
            }
        }
    }

    private void report(Throwable error) {
        error.printStackTrace();
        print("! " + plugin.getName() + " failed: " + error);
    }

    private void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!tasks.contains(task) || task.next > tick) continue;
            if (task.period > 0) task.next += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                report(e);
            }
        }
    }

    void print(String line) {
        out.println(line);
    }

    static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    static String plain(Component text) {
        return strip(PlainTextComponentSerializer.plainText().serialize(text));
    }

    static String describe(ItemStack item) {
        if (item.getType() == Material.AIR) return "nothing";
        String text = item.getType() + " x" + item.getAmount();
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.displayName() != null) text += " \"" + plain(meta.displayName()) + "\"";
        if (meta != null && meta.hasLore()) text += " " + meta.lore().stream().map(ConsoleServer::plain).toList();
        return text;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // The owner is ignored, where Bukkit files the handlers under their plugin.
        listeners.add(listener);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) {
        return runTaskTimer(owner, runnable, delay, 0);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name in any case matches, where Bukkit also falls back to the online name
        // that best matches the given prefix.
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandInPlayer player : players.values()) if (player.getUniqueId().equals(id)) return player;
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcast(Component message) {
        Collection<? extends Player> receivers = getOnlinePlayers();
        for (Player player : receivers) player.sendMessage(message);
        console.sendMessage(message);
        return receivers.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The holder is ignored and any size is accepted, where Bukkit keeps the holder and
        // requires a multiple of 9 up to 54.
        return new SlotInventory(size, title);
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return Sidebar::new;
    }

    @Override
    public int getMaxPlayers() {
        // Fixed here, where a Paper server reports its configured player limit.
        return 20;
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    private class Console extends Sender implements ConsoleCommandSender {
        Console() {
            super(ConsoleServer.this, "Console");
        }

        @Override
        public boolean isOp() {
            return true;
        }
    }

    private class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }
}
