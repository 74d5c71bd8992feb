/*
 * Runs a player economy and utility commands on a Bukkit/Paper server: balances, a sell menu
 * priced per material, bank notes, a timed auction house, ranks that follow from balance, homes,
 * spawn, random and player-to-player teleports, private messages with ignore lists, combat tagging
 * and a sidebar scoreboard. One object is both the command executor and the event listener.
 * onCommand checks permission by command name and then branches on it. Menus opened there are
 * handled again in onInventoryClick and onInventoryClose, which recognise them by title and by
 * persistent-data tags on their items. All state lives in in-memory maps that the constructor
 * fills from data.yml and saveData writes back, and every balance change through addMoney or
 * removeMoney also rebuilds the player's permission attachment and scoreboard.
 */
package me.money;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Commands, menu clicks, the auction timer and event handlers all share the maps below; chat
 * arrives on an asynchronous thread, which is why the maps read from onChat are concurrent.
 */
public class Currencyandcommands implements CommandExecutor, Listener {

    /**
     * Owner of every permission attachment and scheduled task, and the namespace for every
     * NamespacedKey written into item metadata.
     */
    private final JavaPlugin plugin;
    /**
     * The single persistence file inside the plugin's data folder.
     */
    private final File dataFile;
    /**
     * Loaded once and kept, so saveData writes onto the loaded tree; sections it does not clear
     * first (balances, prices, permissions, ignored) keep any key already in the file that is not
     * overwritten.
     */
    private final FileConfiguration dataConfig;

    /**
     * A missing entry reads as 0 through getBalance; concurrent because it is read by several
     * handlers and the baltop copy.
     */
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    /**
     * Effective sell price per material: defaults from initializePrices, overlaid by saved and
     * /setprice overrides; getItemPrice falls back to name rules for anything absent.
     */
    private final Map<Material, Double> itemPrices = new HashMap<>();
    /**
     * Only the overrides set by /setprice or loaded from the file, kept apart so saveData writes
     * these and not the whole default table.
     */
    private final Map<Material, Double> setPrices = new HashMap<>();
    /**
     * List order is the slot order in the auction menu; entries leave only through
     * processAuctions.
     */
    private final List<AuctionItem> activeAuctions = new ArrayList<>();
    
    // RANKS
    private final Map<String, Set<String>> rankPermissions = new HashMap<>(); 
    /**
     * Ordered lowest to highest; a rank's index decides which lower ranks' permission sets it
     * inherits and which players are refreshed after an edit. "Owner" is deliberately not on the
     * ladder.
     */
    private final List<String> rankLadder = Arrays.asList("Beginner", "Starter", "Experienced", "Pro"); 
    /**
     * At most one attachment per online player, swapped on every updatePermissions and dropped on
     * quit.
     */
    private final Map<UUID, PermissionAttachment> activeAttachments = new HashMap<>();
    /**
     * Node names equal command names because onCommand checks permission with the lowercased
     * command name; these are also the toggles shown in the rank editor and are all granted to ops
     * and OWNER_NAME.
     */
    private final List<String> PLUGIN_PERMS = Arrays.asList(
        "sell", "ah", "pay", "sethome", "home", "delhome", "rtp", "withdraw", 
        "tpa", "tpaccept", "tpdeny", "msg", "reply", "ignore", "spawn",
        "rank", "baltop", "setprice"
    );

    // MINECRAFT VANILLA PERMISSIONS
    private final List<String> MINECRAFT_PERMS = Arrays.asList(
        "minecraft.command.gamemode",
        "minecraft.command.give",
        "minecraft.command.teleport",
        "minecraft.command.time",
        "minecraft.command.weather",
        "minecraft.command.kick",
        "minecraft.command.ban",
        "minecraft.command.pardon",
        "bukkit.command.plugins"
    );

    // HOMES & RTP & TPA
    private final Map<UUID, Map<String, Location>> playerHomes = new HashMap<>();
    /**
     * Null until /setspawn runs or data.yml holds a "spawn" location; /spawn refuses while null.
     */
    private Location spawnLocation; 
    
    /**
     * At most one pending delayed teleport per player; a new one cancels the old in startTeleport.
     */
    private final Map<UUID, BukkitTask> teleportTasks = new HashMap<>();
    /**
     * Where the pending teleport started; onMove compares against it to cancel on movement.
     */
    private final Map<UUID, Location> teleportStartLocs = new HashMap<>();
    /**
     * Time in epoch milliseconds of the player's last player-versus-player hit; entries are not
     * pruned when they expire, only on quit.
     */
    private final Map<UUID, Long> combatTag = new HashMap<>();
    /**
     * 15000 ms, so a tag lasts 15 seconds from the latest hit.
     */
    private final long COMBAT_TAG_DURATION = 15000; 
    
    /**
     * Ignorer to the set of players they ignore; the sets are concurrent as well because onChat
     * reads them off the main thread.
     */
    private final Map<UUID, Set<UUID>> ignoredPlayers = new ConcurrentHashMap<>();
    /**
     * Recipient to the player who last messaged them, which /reply answers; written by both /msg
     * and /reply.
     */
    private final Map<UUID, UUID> lastMessageSender = new HashMap<>();

    /**
     * One pending request per target, so a second /tpa to the same target replaces the first
     * requester.
     */
    private final Map<UUID, UUID> tpaRequests = new HashMap<>(); // Target -> Requester
    /**
     * When the target's pending request was stored; /tpaccept rejects it after 60000 ms.
     */
    private final Map<UUID, Long> tpaTime = new HashMap<>();

    /**
     * Menu titles are the only way the click and close handlers recognise these inventories, so
     * changing a title here changes matching too.
     */
    private final String SELL_GUI_TITLE = "Sell Items";
    private final String AH_GUI_TITLE = "Auction House";
    private final String ADMIN_PANEL_TITLE = "Admin: Select Rank";
    /**
     * Prefix only; the rank name is appended, so clicks are matched by "contains" rather than
     * equality.
     */
    private final String PERM_GUI_TITLE = "Editing Perms: ";
    /**
     * Also the start of the deleting variant's title, which lets one contains-check handle both
     * modes.
     */
    private final String HOMES_GUI_TITLE = "Your Homes";
    /**
     * A player with exactly this name gets the "Owner" rank, every permission, and sole access to
     * /adminpanel and /setspawn.
     */
    private final String OWNER_NAME = "ServerOwner";

    /**
     * Order matters: defaults are built before loadData so saved price overrides and rank sets
     * replace them, and the auction timer starts only after saved auctions are in the list.
     */
    public Currencyandcommands(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        initializePrices();
        initializeRanks(); 
        loadData(); 
        // 20 ticks delay and period, about one second at the normal tick rate, so expiry is
        // checked roughly once a second.
        Bukkit.getScheduler().runTaskTimer(plugin, this::processAuctions, 20L, 20L);
        // Players already online when this object is built get no join event, so their attachments
        // are created here.
        for (Player p : Bukkit.getOnlinePlayers()) {
            updatePermissions(p);
        }
    }

    /**
     * Fills the default price table: explicit entries first, then a pass that assigns family
     * prices by name suffix with putIfAbsent, so an explicit entry always beats the family rule.
     */
    private void initializePrices() {
        itemPrices.put(Material.NETHER_STAR, 25000.0);
        itemPrices.put(Material.BEACON, 30000.0);
        itemPrices.put(Material.DRAGON_EGG, 100000.0);
        itemPrices.put(Material.ELYTRA, 15000.0);
        itemPrices.put(Material.TRIDENT, 8000.0);
        itemPrices.put(Material.TOTEM_OF_UNDYING, 5000.0);
        itemPrices.put(Material.CONDUIT, 4000.0);
        itemPrices.put(Material.NETHERITE_INGOT, 2000.0);
        itemPrices.put(Material.NETHERITE_SCRAP, 500.0);
        itemPrices.put(Material.ANCIENT_DEBRIS, 500.0);
        itemPrices.put(Material.DIAMOND, 100.0);
        itemPrices.put(Material.EMERALD, 80.0);
        itemPrices.put(Material.GOLD_INGOT, 40.0);
        itemPrices.put(Material.IRON_INGOT, 15.0);
        itemPrices.put(Material.COPPER_INGOT, 5.0);
        itemPrices.put(Material.LAPIS_LAZULI, 2.0);
        itemPrices.put(Material.REDSTONE, 2.0);
        itemPrices.put(Material.QUARTZ, 5.0);
        itemPrices.put(Material.AMETHYST_SHARD, 10.0);
        itemPrices.put(Material.ECHO_SHARD, 500.0);
        itemPrices.put(Material.DISC_FRAGMENT_5, 200.0);
        itemPrices.put(Material.SHULKER_SHELL, 250.0);
        itemPrices.put(Material.WITHER_SKELETON_SKULL, 500.0);
        itemPrices.put(Material.DRAGON_HEAD, 2000.0);
        itemPrices.put(Material.CREEPER_HEAD, 500.0);
        itemPrices.put(Material.ZOMBIE_HEAD, 100.0);
        itemPrices.put(Material.SKELETON_SKULL, 100.0);
        itemPrices.put(Material.GHAST_TEAR, 60.0);
        itemPrices.put(Material.PHANTOM_MEMBRANE, 20.0);
        itemPrices.put(Material.BLAZE_ROD, 25.0);
        itemPrices.put(Material.ENDER_PEARL, 15.0);
        itemPrices.put(Material.SLIME_BALL, 10.0);
        itemPrices.put(Material.MAGMA_CREAM, 10.0);
        itemPrices.put(Material.GUNPOWDER, 5.0);
        itemPrices.put(Material.SPIDER_EYE, 2.0);
        itemPrices.put(Material.STRING, 2.0);
        itemPrices.put(Material.ROTTEN_FLESH, 0.5);
        itemPrices.put(Material.BONE, 1.0);
        itemPrices.put(Material.INK_SAC, 5.0);
        itemPrices.put(Material.GLOW_INK_SAC, 8.0);
        itemPrices.put(Material.LEATHER, 5.0); 
        itemPrices.put(Material.RABBIT_FOOT, 20.0);
        itemPrices.put(Material.NAUTILUS_SHELL, 50.0);
        itemPrices.put(Material.HEART_OF_THE_SEA, 1000.0);
        itemPrices.put(Material.ENCHANTED_GOLDEN_APPLE, 5000.0);
        itemPrices.put(Material.GOLDEN_APPLE, 100.0);
        itemPrices.put(Material.GOLDEN_CARROT, 10.0);
        itemPrices.put(Material.CAKE, 20.0);
        itemPrices.put(Material.PUMPKIN_PIE, 10.0);
        itemPrices.put(Material.COOKED_BEEF, 5.0);
        itemPrices.put(Material.COOKED_PORKCHOP, 5.0); 
        itemPrices.put(Material.COOKED_MUTTON, 4.0);
        itemPrices.put(Material.COOKED_CHICKEN, 4.0);
        itemPrices.put(Material.COOKED_COD, 4.0);
        itemPrices.put(Material.COOKED_SALMON, 4.0);
        itemPrices.put(Material.BREAD, 5.0);
        itemPrices.put(Material.BAKED_POTATO, 4.0);
        itemPrices.put(Material.APPLE, 5.0);
        itemPrices.put(Material.CARROT, 2.0);
        itemPrices.put(Material.POTATO, 2.0);
        itemPrices.put(Material.BEETROOT, 2.0);
        itemPrices.put(Material.WHEAT, 2.0);
        itemPrices.put(Material.MELON_SLICE, 0.5);
        itemPrices.put(Material.SWEET_BERRIES, 2.0);
        itemPrices.put(Material.GLOW_BERRIES, 3.0);
        itemPrices.put(Material.COCOA_BEANS, 3.0);
        itemPrices.put(Material.BAMBOO, 1.0);
        itemPrices.put(Material.SUGAR_CANE, 3.0);
        itemPrices.put(Material.CACTUS, 2.0);
        itemPrices.put(Material.KELP, 0.5);
        itemPrices.put(Material.OBSIDIAN, 10.0);
        itemPrices.put(Material.CRYING_OBSIDIAN, 15.0);
        itemPrices.put(Material.RESPAWN_ANCHOR, 100.0);
        itemPrices.put(Material.LODESTONE, 500.0);
        itemPrices.put(Material.SPONGE, 300.0);
        itemPrices.put(Material.WET_SPONGE, 300.0);
        itemPrices.put(Material.COBWEB, 20.0);
        itemPrices.put(Material.GRASS_BLOCK, 2.0);
        itemPrices.put(Material.PODZOL, 2.0);
        itemPrices.put(Material.MYCELIUM, 5.0);
        itemPrices.put(Material.ICE, 5.0);
        itemPrices.put(Material.PACKED_ICE, 10.0);
        itemPrices.put(Material.BLUE_ICE, 50.0);
        itemPrices.put(Material.SEA_LANTERN, 20.0);
        itemPrices.put(Material.GLOWSTONE, 10.0);
        itemPrices.put(Material.SHROOMLIGHT, 10.0);
        itemPrices.put(Material.OCHRE_FROGLIGHT, 50.0);
        itemPrices.put(Material.PEARLESCENT_FROGLIGHT, 50.0);
        itemPrices.put(Material.VERDANT_FROGLIGHT, 50.0);
        itemPrices.put(Material.SCULK, 5.0);
        itemPrices.put(Material.SCULK_CATALYST, 50.0);
        itemPrices.put(Material.SCULK_SENSOR, 25.0);
        itemPrices.put(Material.SCULK_SHRIEKER, 25.0);
        itemPrices.put(Material.HONEY_BLOCK, 15.0);
        itemPrices.put(Material.HONEYCOMB_BLOCK, 10.0);
        itemPrices.put(Material.NAME_TAG, 50.0);
        itemPrices.put(Material.SADDLE, 50.0);
        itemPrices.put(Material.LEAD, 5.0);
        itemPrices.put(Material.CLOCK, 15.0);
        itemPrices.put(Material.COMPASS, 15.0);
        itemPrices.put(Material.RECOVERY_COMPASS, 500.0);
        itemPrices.put(Material.GOAT_HORN, 100.0);
        itemPrices.put(Material.MUSIC_DISC_PIGSTEP, 500.0);
        itemPrices.put(Material.MUSIC_DISC_OTHERSIDE, 500.0);
        itemPrices.put(Material.EXPERIENCE_BOTTLE, 30.0);
        itemPrices.put(Material.TNT, 10.0);
        itemPrices.put(Material.END_CRYSTAL, 100.0);

        // Suffix families, e.g. OAK_LOG gets 5.0, OAK_PLANKS 1.0, WHITE_WOOL 2.0. Plain GLASS has
        // no leading underscore before GLASS and so gets no entry here; getItemPrice later values
        // it as a block at 0.1.
        for (Material m : Material.values()) {
            String n = m.name();
            if (n.endsWith("_LOG")) itemPrices.putIfAbsent(m, 5.0);
            if (n.endsWith("_WOOD")) itemPrices.putIfAbsent(m, 5.0);
            if (n.endsWith("_PLANKS")) itemPrices.putIfAbsent(m, 1.0);
            if (n.endsWith("_WOOL")) itemPrices.putIfAbsent(m, 2.0);
            if (n.endsWith("_CONCRETE")) itemPrices.putIfAbsent(m, 1.5);
            // Excludes stained glass so the next rule can give it 1.5; without the exclusion
            // WHITE_STAINED_GLASS would first receive 1.0 and putIfAbsent would then keep it.
            if (n.endsWith("_GLASS") && !n.endsWith("_STAINED_GLASS")) itemPrices.putIfAbsent(m, 1.0);
            if (n.endsWith("_STAINED_GLASS")) itemPrices.putIfAbsent(m, 1.5);
            if (n.endsWith("_TERRACOTTA")) itemPrices.putIfAbsent(m, 1.5);
        }
    }

    /**
     * Creates an empty set for every ladder rank, then seeds each rank with only the nodes it
     * newly gains; higher ranks receive the lower sets through inheritance in updatePermissions.
     */
    private void initializeRanks() {
        for (String rank : rankLadder) {
            rankPermissions.putIfAbsent(rank, new HashSet<>());
        }
        
        // Beginner's nodes reach every rank, because each rank's effective set includes all ranks
        // below it.
        rankPermissions.get("Beginner").addAll(Arrays.asList("sell", "spawn", "home", "sethome", "tpa", "tpaccept", "msg", "reply", "baltop", "rank"));
        rankPermissions.get("Starter").addAll(Arrays.asList("rtp", "ah", "withdraw"));
        rankPermissions.get("Experienced").addAll(Arrays.asList("setprice", "delhome"));
        rankPermissions.get("Pro").addAll(Arrays.asList("minecraft.command.time", "minecraft.command.weather"));
    }

    /**
     * Rebuilds a player's permissions from scratch so nodes from an earlier, lower or edited rank
     * do not linger. It removes the old attachment, computes the rank from balance, grants the
     * union of every ladder set up to that rank, adds the full admin set for OWNER_NAME or ops,
     * and tells the client to refresh its command list.
     */
    private void updatePermissions(Player player) {
        if (activeAttachments.containsKey(player.getUniqueId())) {
            player.removeAttachment(activeAttachments.get(player.getUniqueId()));
            activeAttachments.remove(player.getUniqueId());
        }
        String rank = calculateRank(player);
        PermissionAttachment attachment = player.addAttachment(plugin);
        // A rank keeps the commands of the ranks below it on the ladder
        Set<String> perms = new HashSet<>();
        // indexOf picks the ladder cut: "Experienced" is index 2, so subList(0, 3) unions
        // Beginner, Starter and Experienced. "Owner" is not on the ladder, indexOf gives -1,
        // subList(0, 0) is empty, and the owner's nodes come only from the branch below.
        for (String r : rankLadder.subList(0, rankLadder.indexOf(rank) + 1)) perms.addAll(rankPermissions.get(r));
        for (String perm : perms) {
            attachment.setPermission(perm, true);
        }
        // This grant ignores the rank sets entirely, so toggles in the rank editor never take
        // anything away from ops or OWNER_NAME.
        if (player.getName().equals(OWNER_NAME) || player.isOp()) {
            attachment.setPermission("adminpanel", true);
            for (String p : MINECRAFT_PERMS) attachment.setPermission(p, true);
            for (String p : PLUGIN_PERMS) attachment.setPermission(p, true);
        }
        activeAttachments.put(player.getUniqueId(), attachment);
        // Resends the command tree so the client's tab-completion matches the new permissions.
        player.updateCommands();
    }

    /**
     * OWNER_NAME and ops pass without a lookup; everyone else is checked through Bukkit, which
     * includes the attachment set in updatePermissions.
     */
    private boolean hasPluginPermission(Player player, String node) {
        if (player.getName().equals(OWNER_NAME) || player.isOp()) return true;
        return player.hasPermission(node);
    }

    /**
     * Writes every in-memory map into dataConfig under fixed sections and then saves the file; a
     * write failure is only logged, so callers never see an exception.
     */
    public void saveData() {
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) 
            dataConfig.set("balances." + entry.getKey().toString(), entry.getValue());
        // A null spawn writes nothing, leaving whatever value the file already had.
        if (spawnLocation != null) dataConfig.set("spawn", spawnLocation);
        
        // Clear stored homes so deleted ones are not written back
        dataConfig.set("homes", null);
        // Paths are homes.<uuid>.<name>; a home name containing a dot becomes nested sections
        // because the dot is the path separator, which loadData accounts for.
        for (UUID uuid : playerHomes.keySet()) {
            Map<String, Location> homes = playerHomes.get(uuid);
            for (Map.Entry<String, Location> home : homes.entrySet()) 
                dataConfig.set("homes." + uuid.toString() + "." + home.getKey(), home.getValue());
        }

        for (Map.Entry<Material, Double> entry : setPrices.entrySet())
            dataConfig.set("prices." + entry.getKey().name(), entry.getValue());

        // Each rank's set becomes a list, so the saved order is just the set's iteration order.
        for (Map.Entry<String, Set<String>> entry : rankPermissions.entrySet()) 
            dataConfig.set("permissions." + entry.getKey(), new ArrayList<>(entry.getValue()));

        // A player whose ignore set is now empty is written as an empty list rather than removed.
        for (UUID uuid : ignoredPlayers.keySet()) {
            List<String> ignored = new ArrayList<>();
            for(UUID i : ignoredPlayers.get(uuid)) ignored.add(i.toString());
            dataConfig.set("ignored." + uuid.toString(), ignored);
        }

        // Clear stored auctions so ended ones are not written back
        dataConfig.set("auctions", null);
        // Auctions are keyed 0, 1, 2… by list position; the random id is not stored, so each
        // restored auction gets a fresh one.
        for (int i = 0; i < activeAuctions.size(); i++) {
            AuctionItem ai = activeAuctions.get(i);
            String path = "auctions." + i + ".";
            dataConfig.set(path + "seller", ai.sellerUUID.toString());
            dataConfig.set(path + "sellerName", ai.sellerName);
            dataConfig.set(path + "item", ai.itemStack);
            dataConfig.set(path + "bid", ai.currentBid);
            // Written only when someone has bid; loadData tests for this key before parsing it.
            if (ai.topBidderUUID != null) dataConfig.set(path + "bidder", ai.topBidderUUID.toString());
            // Absolute epoch milliseconds, so an auction's clock keeps running while the server is
            // down and it is settled on the first timer run after loading.
            dataConfig.set(path + "expiry", ai.expiryTime);
        }

        try { dataConfig.save(dataFile); } catch (IOException e) { plugin.getLogger().severe("Could not save data.yml!"); }
    }

    /**
     * Rebuilds state from the file one section at a time, skipping sections that are absent.
     * UUID.fromString and Material.valueOf throw on malformed keys, and such an exception leaves
     * this method and the constructor.
     */
    private void loadData() {
        if (dataConfig.contains("balances")) {
            for (String key : dataConfig.getConfigurationSection("balances").getKeys(false))
                balances.put(UUID.fromString(key), dataConfig.getDouble("balances." + key));
        }
        // getLocation returns null when no spawn was saved, which /spawn reports as "Spawn not
        // set."
        spawnLocation = dataConfig.getLocation("spawn");

        if (dataConfig.contains("prices")) {
            for (String key : dataConfig.getConfigurationSection("prices").getKeys(false))
                setPrices.put(Material.valueOf(key), dataConfig.getDouble("prices." + key));
            // Overlays saved overrides onto the defaults, e.g. a saved DIAMOND of 250.0 replaces
            // the built-in 100.0.
            itemPrices.putAll(setPrices);
        }

        if (dataConfig.contains("homes")) {
            for (String uuidStr : dataConfig.getConfigurationSection("homes").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                Map<String, Location> homes = new HashMap<>();
                // A name with a dot is stored as nested keys, so look for locations at every depth
                for (String homeName : dataConfig.getConfigurationSection("homes." + uuidStr).getKeys(true)) {
                    // getKeys(true) also lists intermediate sections; for a home named "a.b" it
                    // yields "a" and "a.b", and getLocation returns null for "a", so the null
                    // check keeps only real locations under their full dotted names.
                    Location home = dataConfig.getLocation("homes." + uuidStr + "." + homeName);
                    if (home != null) homes.put(homeName, home);
                }
                playerHomes.put(uuid, homes);
            }
        }

        // When the section exists, each ladder rank's set is replaced outright, including the
        // defaults from initializeRanks; a rank missing from the file gets an empty set because
        // getStringList returns an empty list.
        if (dataConfig.contains("permissions")) {
            for (String rank : rankLadder) {
                List<String> perms = dataConfig.getStringList("permissions." + rank);
                rankPermissions.put(rank, new HashSet<>(perms));
            }
        }

        if (dataConfig.contains("ignored")) {
            for (String uuidStr : dataConfig.getConfigurationSection("ignored").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                // Concurrent set, the same kind /ignore creates, because onChat reads these off
                // the main thread.
                Set<UUID> ignored = ConcurrentHashMap.newKeySet();
                for(String s : dataConfig.getStringList("ignored." + uuidStr)) ignored.add(UUID.fromString(s));
                ignoredPlayers.put(uuid, ignored);
            }
        }

        // Restores seller, item, bid and expiry for each stored auction, in key order.
        if (dataConfig.contains("auctions")) {
            for (String key : dataConfig.getConfigurationSection("auctions").getKeys(false)) {
                String path = "auctions." + key + ".";
                AuctionItem ai = new AuctionItem(UUID.fromString(dataConfig.getString(path + "seller")), dataConfig.getString(path + "sellerName"),
                        dataConfig.getItemStack(path + "item"), dataConfig.getDouble(path + "bid"), dataConfig.getLong(path + "expiry"));
                if (dataConfig.contains(path + "bidder")) ai.topBidderUUID = UUID.fromString(dataConfig.getString(path + "bidder"));
                activeAuctions.add(ai);
            }
        }
    }

    /**
     * Thresholds are inclusive lower bounds: 99,999 is Beginner, 100,000 is Starter, 1,000,000 is
     * Experienced, 50,000,000 is Pro. Only OWNER_NAME gets "Owner"; ops are ranked by balance like
     * everyone else.
     */
    private String calculateRank(Player player) {
        if (player.getName().equals(OWNER_NAME)) return "Owner";
        double bal = getBalance(player);
        if (bal >= 50000000) return "Pro";
        if (bal >= 1000000) return "Experienced";
        if (bal >= 100000) return "Starter";
        return "Beginner";
    }

    /**
     * Returns legacy colour-coded text; any rank string not listed falls through to the Beginner
     * label.
     */
    private String getRankPrefix(String rank) {
        switch (rank) {
            case "Owner": return "§4[Owner]";
            case "Pro": return "§5[Pro]";
            case "Experienced": return "§b[Experienced]";
            case "Starter": return "§e[Starter]";
            default: return "§7[Beginner]";
        }
    }

    /**
     * Players with no stored balance read as 0.0.
     */
    public double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    /**
     * Takes a UUID so offline payees (auction sellers, refunded bidders) can be credited; rank and
     * scoreboard are refreshed only if the player is online, and an offline player's are rebuilt
     * on join.
     */
    public void addMoney(UUID uuid, double amount) {
        balances.put(uuid, balances.getOrDefault(uuid, 0.0) + amount);
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) updatePermissions(p);
        if (p != null) updateScoreboard(p);
    }

    /**
     * Does not check the balance; each caller in this class (withdraw, pay, bid) compares
     * getBalance with the amount first.
     */
    public void removeMoney(Player player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        updatePermissions(player);
        updateScoreboard(player);
    }

    /**
     * Scales by the largest matching unit: 1,500 gives "1.50K", 2,500,000 gives "2.50M". Values
     * just under a threshold round up within the lower unit, e.g. 999.999 gives "1000.00" with no
     * suffix. String.format uses the default locale, so the decimal separator can differ.
     */
    private String formatMoney(double amount) {
        if (amount >= 1000000000) return String.format("%.2fB", amount / 1000000000);
        if (amount >= 1000000) return String.format("%.2fM", amount / 1000000);
        if (amount >= 1000) return String.format("%.2fK", amount / 1000);
        return String.format("%.2f", amount);
    }

    /**
     * Accepts a number with an optional k, m or b suffix, case-insensitive: "2.5k" gives 2500 and
     * "1M" gives 1,000,000. Null or unparseable text, such as a bare "k" that leaves an empty
     * string, returns -1, which every caller rejects with its "<= 0" check.
     */
    private double parseMoney(String input) {
        if (input == null) return -1;
        try {
            String lower = input.toLowerCase();
            double multiplier = 1;
            if (lower.endsWith("k")) { multiplier = 1000; lower = lower.substring(0, lower.length()-1); }
            else if (lower.endsWith("m")) { multiplier = 1000000; lower = lower.substring(0, lower.length()-1); }
            else if (lower.endsWith("b")) { multiplier = 1000000000; lower = lower.substring(0, lower.length()-1); }
            return Double.parseDouble(lower) * multiplier;
        } catch (NumberFormatException e) { return -1; }
    }

    /**
     * Converts a duration with an optional s, m or h suffix into whole seconds: "90s" gives 90,
     * "2m" gives 120, "1.5h" gives 5400, and a bare "45" gives 45. The fractional product is
     * truncated by the cast. If parsing fails, the whole input is tried as a long and then 0 is
     * returned, which /ah sell treats as "use the default".
     */
    private long parseTimeSeconds(String input) {
        if (input == null) return 0;
        try {
            String lower = input.toLowerCase();
            long multiplier = 1;
            if (lower.endsWith("s")) { lower = lower.substring(0, lower.length()-1); }
            else if (lower.endsWith("m")) { multiplier = 60; lower = lower.substring(0, lower.length()-1); }
            else if (lower.endsWith("h")) { multiplier = 3600; lower = lower.substring(0, lower.length()-1); }
            return (long)(Double.parseDouble(lower) * multiplier);
        } catch (NumberFormatException e) { 
            // Fallback for just a number (assume seconds)
            try { return Long.parseLong(input); } catch(Exception ex) { return 0; }
        }
    }

    /**
     * The table wins; otherwise the first matching name rule decides, so order matters.
     * DIAMOND_ORE hits "DIAMOND_" (150) before "_ORE" (10), RAW_IRON misses "IRON_" and hits
     * "RAW_" (8), RAW_IRON_BLOCK hits "IRON_" (20). Anything left is 1.0 if edible, 0.1 if a
     * block, else 0.0, which the sell menu treats as unsellable.
     */
    public double getItemPrice(Material material) {
        if (itemPrices.containsKey(material)) return itemPrices.get(material);
        String name = material.name();
        if (name.contains("SHULKER_BOX")) return 300.0;
        if (name.contains("NETHERITE_")) return 500.0;
        if (name.contains("DIAMOND_")) return 150.0;
        if (name.contains("IRON_")) return 20.0;
        if (name.contains("GOLDEN_")) return 25.0;
        if (name.contains("CHAINMAIL_")) return 15.0;
        if (name.contains("LEATHER_")) return 10.0;
        if (name.contains("_ORE")) return 10.0;
        if (name.contains("RAW_")) return 8.0;
        if (name.contains("_SAPLING")) return 2.0;
        if (name.contains("_LEAVES")) return 0.5;
        if (name.contains("TERRACOTTA")) return 1.5;
        if (name.contains("_BED")) return 5.0;
        if (name.contains("BOAT")) return 5.0;
        if (name.contains("MINECART")) return 15.0;
        // Catches food not priced in the table, e.g. any cooked or raw item without an explicit
        // entry.
        if (material.isEdible()) return 1.0;
        if (material.isBlock()) return 0.1;
        return 0.0;
    }

    /**
     * Settles auctions whose expiry has passed, using the iterator so entries can be removed
     * mid-loop. The receiver is the top bidder if there is one, otherwise the seller; while that
     * player is offline the auction stays in the list and is retried every second. The winner's
     * money was already taken when they bid, so settlement only credits the seller and hands over
     * the item.
     */
    private void processAuctions() {
        long now = System.currentTimeMillis();
        Iterator<AuctionItem> it = activeAuctions.iterator();
        while (it.hasNext()) {
            AuctionItem ai = it.next();
            if (now >= ai.expiryTime) {
                Player receiver = Bukkit.getPlayer(ai.topBidderUUID != null ? ai.topBidderUUID : ai.sellerUUID);
                // Leaves the expired auction in place; the menu then shows it with negative time
                // left until its receiver returns.
                if (receiver == null || !receiver.isOnline()) continue;
                if (ai.topBidderUUID != null) {
                    // addMoney works on a UUID, so the seller is paid even when offline; only the
                    // notice needs them online.
                    addMoney(ai.sellerUUID, ai.currentBid);
                    Player winner = Bukkit.getPlayer(ai.topBidderUUID);
                    Player seller = Bukkit.getPlayer(ai.sellerUUID);
                    if (winner != null && winner.isOnline()) {
                         // firstEmpty is -1 when no slot is free, in which case the item is
                         // dropped at the player's feet instead of being added.
                         if (winner.getInventory().firstEmpty() != -1) winner.getInventory().addItem(ai.itemStack);
                         else winner.getWorld().dropItem(winner.getLocation(), ai.itemStack);
                         winner.sendMessage(Component.text("You won the auction for $" + formatMoney(ai.currentBid) + "!", NamedTextColor.GREEN));
                    }
                    if (seller != null) seller.sendMessage(Component.text("Your item sold for $" + formatMoney(ai.currentBid), NamedTextColor.GREEN));
                } else {
                    Player seller = Bukkit.getPlayer(ai.sellerUUID);
                    if (seller != null && seller.isOnline()) {
                        if (seller.getInventory().firstEmpty() != -1) seller.getInventory().addItem(ai.itemStack);
                        else seller.getWorld().dropItem(seller.getLocation(), ai.itemStack);
                        seller.sendMessage(Component.text("Auction expired. Item returned.", NamedTextColor.YELLOW));
                    }
                }
                // Removal happens only after the item has been handed out or dropped.
                it.remove();
            }
        }
    }

    /**
     * Delays a teleport by five seconds. It refuses while combat-tagged, cancels any teleport
     * already pending so only one task exists per player, and records the start spot for onMove.
     * The scheduled task clears both maps when it fires; onMove and onQuit cancel it early.
     */
    private void startTeleport(Player player, Location target, String name) {
        if (isCombatTagged(player)) {
            player.sendMessage(Component.text("You are in combat! Cannot teleport.", NamedTextColor.RED));
            return;
        }
        
        if (teleportTasks.containsKey(player.getUniqueId())) teleportTasks.get(player.getUniqueId()).cancel();
        player.sendMessage(Component.text("Teleporting in 5 seconds. Don't move!", NamedTextColor.YELLOW));
        teleportStartLocs.put(player.getUniqueId(), player.getLocation());
        
        // 100 ticks at 20 ticks per second is the five seconds promised in the message.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.teleport(target);
            player.sendMessage(Component.text("Teleported to " + name, NamedTextColor.GREEN));
            teleportTasks.remove(player.getUniqueId());
            teleportStartLocs.remove(player.getUniqueId());
        }, 100L);
        
        // Stored after scheduling so onMove and later calls can find and cancel this task.
        teleportTasks.put(player.getUniqueId(), task);
    }

    /**
     * Tagged while fewer than 15000 ms have passed since the last hit: a hit at time t is still
     * tagged at t + 14,999 and free at t + 15,000 because the comparison is strict.
     */
    private boolean isCombatTagged(Player player) {
        if (!combatTag.containsKey(player.getUniqueId())) return false;
        return (System.currentTimeMillis() - combatTag.get(player.getUniqueId())) < COMBAT_TAG_DURATION;
    }

    /**
     * Builds a brand-new scoreboard on every call and assigns it, replacing whatever the player
     * had. Thirteen rows get scores 15 down to 3, so the sidebar shows them top to bottom in the
     * order written. The board is rebuilt only on the player's own join or balance change, so the
     * online count it shows can lag.
     */
    private void updateScoreboard(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard board = manager.getNewScoreboard();
        Objective objective = board.registerNewObjective("smp_board", Criteria.DUMMY, 
                Component.text("Donut Smp", NamedTextColor.AQUA, TextDecoration.BOLD));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        String rank = calculateRank(player);
        String rankPrefix = getRankPrefix(rank);
        // Starting at 15 and decrementing keeps the rows in insertion order, since the sidebar
        // sorts by score from high to low.
        int score = 15;
        createScore(objective, "§7§m------------------", score--);
        createScore(objective, "§fUser: §b" + player.getName(), score--);
        createScore(objective, "§fRank: " + rankPrefix, score--);
        // Entries are keyed by their text, so the blank rows use one, two and three spaces and the
        // closing rule has a trailing space; identical text would merge two rows into one.
        createScore(objective, " ", score--);
        createScore(objective, "§fBalance:", score--);
        createScore(objective, "§a$" + formatMoney(getBalance(player)), score--);
        createScore(objective, "  ", score--); 
        createScore(objective, "§fOnline:", score--);
        createScore(objective, "§7" + Bukkit.getOnlinePlayers().size() + " / " + Bukkit.getMaxPlayers(), score--);
        createScore(objective, "   ", score--); 
        createScore(objective, "§bDonutSMP.net", score--);
        createScore(objective, "§fSURVIVAL", score--);
        createScore(objective, "§7§m------------------ ", score--); 
        player.setScoreboard(board);
    }

    /**
     * getScore is keyed by the entry text, so calling this twice with the same text just moves
     * that one row.
     */
    private void createScore(Objective objective, String text, int scoreNum) {
        Score score = objective.getScore(text);
        score.setScore(scoreNum);
    }

    /**
     * Entry point for every command this object handles. Non-player senders are ignored with true;
     * unknown names fall through to false, which makes Bukkit print the command's usage. Each
     * command name is also its permission node, except adminpanel, which checks OWNER_NAME itself.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;
        String commandName = command.getName().toLowerCase();

        // getName is the registered command name, not the alias typed, so the node checked is
        // always the canonical name lowercased.
        if (!commandName.equals("adminpanel") && !hasPluginPermission(player, commandName)) {
            player.sendMessage(Component.text("You do not have permission.", NamedTextColor.RED));
            return true;
        }

        // Toggles: running /ignore twice on the same player ignores and then unignores them.
        if (commandName.equals("ignore")) {
            if (args.length < 1) { player.sendMessage(Component.text("Usage: /ignore <player>", NamedTextColor.RED)); return true; }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) { player.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }
            if (target.equals(player)) { player.sendMessage(Component.text("You cannot ignore yourself.", NamedTextColor.RED)); return true; }

            // computeIfAbsent creates the concurrent set on first use so onChat can read it
            // safely.
            Set<UUID> ignored = ignoredPlayers.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());
            if (ignored.contains(target.getUniqueId())) {
                ignored.remove(target.getUniqueId());
                player.sendMessage(Component.text("Unignored " + target.getName(), NamedTextColor.GREEN));
            } else {
                ignored.add(target.getUniqueId());
                player.sendMessage(Component.text("Ignored " + target.getName(), NamedTextColor.GREEN));
            }
            return true;
        }

        // Refused when the target's ignore set contains the sender; the sender's own ignore list
        // is not consulted.
        if (commandName.equals("msg")) {
            if (args.length < 2) { player.sendMessage(Component.text("Usage: /msg <player> <text>", NamedTextColor.RED)); return true; }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) { player.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }
            
            if (ignoredPlayers.getOrDefault(target.getUniqueId(), Collections.emptySet()).contains(player.getUniqueId())) {
                player.sendMessage(Component.text("That player is ignoring you.", NamedTextColor.RED));
                return true;
            }

            // Words after the target name are rejoined with single spaces, so extra spaces in the
            // original are lost.
            String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            player.sendMessage(Component.text("§7(To " + target.getName() + "): §f" + message));
            target.sendMessage(Component.text("§7(From " + player.getName() + "): §f" + message));
            // Sets who the target's /reply answers; the sender's own reply partner is unchanged.
            lastMessageSender.put(target.getUniqueId(), player.getUniqueId()); 
            return true;
        }

        // Answers whoever last messaged this player, applying the same ignore check as /msg; every
        // argument is part of the text.
        if (commandName.equals("reply")) {
            if (!lastMessageSender.containsKey(player.getUniqueId())) {
                player.sendMessage(Component.text("No one to reply to.", NamedTextColor.RED));
                return true;
            }
            if (args.length < 1) { player.sendMessage(Component.text("Usage: /reply <text>", NamedTextColor.RED)); return true; }
            
            UUID targetUUID = lastMessageSender.get(player.getUniqueId());
            Player target = Bukkit.getPlayer(targetUUID);
            // Bukkit.getPlayer with a UUID returns null once the partner has logged off.
            if (target == null) { player.sendMessage(Component.text("Player is no longer online.", NamedTextColor.RED)); return true; }

            if (ignoredPlayers.getOrDefault(target.getUniqueId(), Collections.emptySet()).contains(player.getUniqueId())) {
                player.sendMessage(Component.text("That player is ignoring you.", NamedTextColor.RED));
                return true;
            }

            String message = String.join(" ", args);
            player.sendMessage(Component.text("§7(To " + target.getName() + "): §f" + message));
            target.sendMessage(Component.text("§7(From " + player.getName() + "): §f" + message));
            // Keeps the conversation going both ways, since the partner's /reply now points back
            // here.
            lastMessageSender.put(target.getUniqueId(), player.getUniqueId());
            return true;
        }

        // The requester's combat tag is checked here and again when the target accepts, because
        // startTeleport runs for the requester at accept time.
        if (commandName.equals("tpa")) {
            if (args.length < 1) { player.sendMessage(Component.text("Usage: /tpa <player>", NamedTextColor.RED)); return true; }
            if (isCombatTagged(player)) { player.sendMessage(Component.text("Combat Tagged!", NamedTextColor.RED)); return true; }
            
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) { player.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }
            if (target.equals(player)) { player.sendMessage(Component.text("Cannot TPA to yourself.", NamedTextColor.RED)); return true; }

            if (ignoredPlayers.getOrDefault(target.getUniqueId(), Collections.emptySet()).contains(player.getUniqueId())) {
                player.sendMessage(Component.text("This player is ignoring you.", NamedTextColor.RED));
                return true;
            }

            // Overwrites any earlier request to the same target, along with its timestamp.
            tpaRequests.put(target.getUniqueId(), player.getUniqueId());
            tpaTime.put(target.getUniqueId(), System.currentTimeMillis());
            
            player.sendMessage(Component.text("Sent TPA request to " + target.getName(), NamedTextColor.GREEN));
            target.sendMessage(Component.text(player.getName() + " requested to teleport to you.", NamedTextColor.GOLD));
            target.sendMessage(Component.text("Type /tpaccept to accept or /tpdeny to deny.", NamedTextColor.YELLOW));
            return true;
        }

        if (commandName.equals("tpaccept")) {
            // A request is pending until accepted, denied or found older than 60000 ms (one
            // minute); expiry is checked only here, so /tpdeny works on old requests too.
            if (!tpaRequests.containsKey(player.getUniqueId())) { player.sendMessage(Component.text("No pending requests.", NamedTextColor.RED)); return true; }
            
            // Check time
            if (System.currentTimeMillis() - tpaTime.get(player.getUniqueId()) > 60000) {
                player.sendMessage(Component.text("Request expired.", NamedTextColor.RED));
                tpaRequests.remove(player.getUniqueId());
                tpaTime.remove(player.getUniqueId());
                return true;
            }

            // The request is looked up from the accepter's side, since requests are keyed by
            // target.
            UUID requesterUUID = tpaRequests.get(player.getUniqueId());
            Player requester = Bukkit.getPlayer(requesterUUID);
            if (requester != null) {
                if (isCombatTagged(requester)) {
                    player.sendMessage(Component.text("Requester is in combat.", NamedTextColor.RED));
                    requester.sendMessage(Component.text("You are in combat! Teleport failed.", NamedTextColor.RED));
                } else {
                    // The destination is the accepter's location now; if they move during the
                    // five-second delay, the requester still lands on this spot.
                    startTeleport(requester, player.getLocation(), player.getName());
                    player.sendMessage(Component.text("Accepted request.", NamedTextColor.GREEN));
                }
            } else {
                player.sendMessage(Component.text("Player is offline.", NamedTextColor.RED));
            }
            // Cleared in every outcome: accepted, blocked by combat or requester offline.
            tpaRequests.remove(player.getUniqueId());
            tpaTime.remove(player.getUniqueId());
            return true;
        }

        // Removes the pending request and tells the requester if they are online; no age check
        // applies.
        if (commandName.equals("tpdeny")) {
            if (!tpaRequests.containsKey(player.getUniqueId())) { player.sendMessage(Component.text("No pending requests.", NamedTextColor.RED)); return true; }
            UUID requesterUUID = tpaRequests.get(player.getUniqueId());
            Player requester = Bukkit.getPlayer(requesterUUID);
            
            if (requester != null) requester.sendMessage(Component.text(player.getName() + " denied your request.", NamedTextColor.RED));
            player.sendMessage(Component.text("Denied request.", NamedTextColor.YELLOW));
            
            tpaRequests.remove(player.getUniqueId());
            tpaTime.remove(player.getUniqueId());
            return true;
        }

        // Access is decided by name here, so the adminpanel node given to ops does not open the
        // panel.
        if (commandName.equals("adminpanel")) {
            if (!player.getName().equals(OWNER_NAME)) { player.sendMessage(Component.text("Owner only.", NamedTextColor.RED)); return true; }
            openAdminPanel(player);
            return true;
        }

        // Other players get no reply; the new spawn stays in memory until saveData writes it.
        if (commandName.equals("setspawn")) {
            if (!player.getName().equals(OWNER_NAME)) return true;
            spawnLocation = player.getLocation();
            player.sendMessage(Component.text("Spawn set!", NamedTextColor.GREEN));
            return true;
        }

        // Both the combat check here and the one in startTeleport apply; this one shows the
        // shorter message.
        if (commandName.equals("spawn")) {
            if (isCombatTagged(player)) { player.sendMessage(Component.text("Combat Tagged!", NamedTextColor.RED)); return true; }
            if (spawnLocation == null) { player.sendMessage(Component.text("Spawn not set.", NamedTextColor.RED)); return true; }
            startTeleport(player, spawnLocation, "Spawn");
            return true;
        }

        // Picks a spot up to 1000 blocks away on each horizontal axis: Math.random() of 0.25 gives
        // 0.25 × 2000 − 1000 = −500.
        if (commandName.equals("rtp")) {
            if (isCombatTagged(player)) { player.sendMessage(Component.text("Combat Tagged!", NamedTextColor.RED)); return true; }
            Location rtp = player.getLocation().add(Math.random() * 2000 - 1000, 0, Math.random() * 2000 - 1000);
            // Places the player one block above the highest block at that column so they stand on
            // the surface.
            rtp.setY(player.getWorld().getHighestBlockYAt(rtp) + 1);
            startTeleport(player, rtp, "Random Location");
            return true;
        }

        // Home names are case-sensitive map keys. The limit is checked before put, so with three
        // homes even re-setting an existing name is refused.
        if (commandName.equals("sethome")) {
            if (args.length < 1) { player.sendMessage(Component.text("Usage: /sethome <name>", NamedTextColor.RED)); return true; }
            Map<String, Location> homes = playerHomes.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
            if (homes.size() >= 3) { player.sendMessage(Component.text("Max 3 homes!", NamedTextColor.RED)); return true; }
            homes.put(args[0], player.getLocation());
            player.sendMessage(Component.text("Home " + args[0] + " set!", NamedTextColor.GREEN));
            return true;
        }

        // With a name, teleports directly; without one, opens the homes menu in travel mode.
        if (commandName.equals("home")) {
            if (args.length > 0) {
                Map<String, Location> homes = playerHomes.get(player.getUniqueId());
                if (homes != null && homes.containsKey(args[0])) {
                    startTeleport(player, homes.get(args[0]), args[0]);
                } else {
                    player.sendMessage(Component.text("Home not found.", NamedTextColor.RED));
                }
            } else {
                openHomesGui(player, false);
            }
            return true;
        }
        
        // Deletion goes through the menu in delete mode; it takes no arguments.
        if (commandName.equals("delhome")) {
            openHomesGui(player, true);
            return true;
        }

        // An ownerless 27-slot chest; nothing happens on placing items, and the sale runs in
        // onInventoryClose.
        if (commandName.equals("sell")) {
            Inventory sellGui = Bukkit.createInventory(null, 27, Component.text(SELL_GUI_TITLE));
            player.openInventory(sellGui);
            return true;
        }

        // Converts balance into a paper note. For "/withdraw 2.5k" the balance drops by 2500 and
        // the note stores 2500.0; with no argument the method returns false so Bukkit shows usage.
        if (commandName.equals("withdraw")) {
            if (args.length < 1) return false;
            try {
                double amount = parseMoney(args[0]);
                if (amount <= 0 || getBalance(player) < amount) {
                    player.sendMessage(Component.text("Invalid/Insufficient funds.", NamedTextColor.RED));
                    return true;
                }
                removeMoney(player, amount);
                
                ItemStack note = new ItemStack(Material.PAPER);
                ItemMeta meta = note.getItemMeta();
                meta.displayName(Component.text("Bank Note", NamedTextColor.AQUA, TextDecoration.BOLD));
                meta.lore(Arrays.asList(
                    Component.text("Value: $" + formatMoney(amount), NamedTextColor.GOLD),
                    Component.text("Signer: " + player.getName(), NamedTextColor.GRAY)
                ));
                // The persistent-data value is what onInteract redeems; the lore is display text
                // only.
                meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "note_value"), PersistentDataType.DOUBLE, amount);
                note.setItemMeta(meta);
                if (player.getInventory().firstEmpty() != -1) player.getInventory().addItem(note);
                else player.getWorld().dropItem(player.getLocation(), note);
                player.sendMessage(Component.text("Withdrew $" + formatMoney(amount), NamedTextColor.GREEN));
            } catch (NumberFormatException e) {}
            return true;
        }

        // Without an argument the sender's own rank is shown; with one, only an online player can
        // be looked up.
        if (commandName.equals("rank")) {
            Player target = (args.length > 0) ? Bukkit.getPlayer(args[0]) : player;
            if (target == null) { player.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }
            String rank = calculateRank(target);
            player.sendMessage(Component.text(target.getName() + "'s Rank: " + getRankPrefix(rank), NamedTextColor.GREEN));
            return true;
        }

        // args[0] must be an online player and args[1] a positive amount the payer has. Paying
        // oneself passes the checks and nets to zero, since removeMoney and addMoney hit the same
        // balance.
        if (commandName.equals("pay")) {
            if (args.length < 2) return false;
            Player target = Bukkit.getPlayer(args[0]);
            try {
                double amount = parseMoney(args[1]);
                if(target!=null && amount > 0 && getBalance(player) >= amount) {
                    removeMoney(player, amount); addMoney(target.getUniqueId(), amount);
                    player.sendMessage("Sent money."); target.sendMessage("Received money.");
                } else player.sendMessage(Component.text("Invalid amount or insufficient funds.", NamedTextColor.RED));
            } catch(Exception e){}
            return true;
        }

        // "/ah sell <price> [time]" lists the held item; anything else opens the browsing menu.
        if (commandName.equals("ah")) {
            if (args.length > 0 && args[0].equalsIgnoreCase("sell")) {
                if (args.length < 2) { player.sendMessage(Component.text("Usage: /ah sell <price> [time]", NamedTextColor.RED)); return true; }
                
                // LIMIT 1 AUCTION PER PLAYER
                for (AuctionItem ai : activeAuctions) {
                    if (ai.sellerUUID.equals(player.getUniqueId())) {
                        player.sendMessage(Component.text("You can only auction 1 item at a time!", NamedTextColor.RED));
                        return true;
                    }
                }

                // Starting price, which is also the first bid value the raise is computed from.
                double startBid = parseMoney(args[1]);
                if (startBid <= 0) { player.sendMessage(Component.text("Invalid price. Use numbers or 1k, 1m, etc.", NamedTextColor.RED)); return true; }
                
                // 300 seconds applies when no time is given or it parses to 0.
                long timeSeconds = 300; // Default 5 mins
                if (args.length >= 3) {
                    long parsedTime = parseTimeSeconds(args[2]);
                    if(parsedTime > 0) timeSeconds = parsedTime;
                }
                
                // Cap Time (Min 30s, Max 24h)
                if (timeSeconds < 30) timeSeconds = 30;
                // E.g. "25h" parses to 90,000 seconds and is cut to 86,400; "10s" is raised to 30.
                if (timeSeconds > 86400) timeSeconds = 86400;
                
                // The whole stack in the main hand is listed: it is cloned into the auction and
                // the hand is then emptied.
                ItemStack hand = player.getInventory().getItemInMainHand();
                if (hand.getType() == Material.AIR) { player.sendMessage(Component.text("You must hold an item to sell.", NamedTextColor.RED)); return true; }
                // Expiry is now plus the duration in milliseconds, e.g. 300 s gives now + 300,000.
                activeAuctions.add(new AuctionItem(player.getUniqueId(), player.getName(), hand.clone(), startBid, System.currentTimeMillis() + (timeSeconds * 1000)));
                player.getInventory().setItemInMainHand(null);
                player.sendMessage(Component.text("Listed for $" + formatMoney(startBid) + " for " + timeSeconds + "s", NamedTextColor.GREEN));
            } else {
                // Shows at most the first 54 auctions, one per slot in list order; later ones are
                // not reachable from this menu.
                Inventory ah = Bukkit.createInventory(null, 54, Component.text(AH_GUI_TITLE));
                long now = System.currentTimeMillis();
                for (int i = 0; i < Math.min(activeAuctions.size(), 54); i++) {
                    AuctionItem ai = activeAuctions.get(i);
                    ItemStack is = ai.itemStack.clone();
                    ItemMeta im = is.getItemMeta();
                    List<Component> lore = new ArrayList<>();
                    if (im.hasLore()) lore.addAll(im.lore());
                    lore.add(Component.text(" "));
                    lore.add(Component.text("§7Seller: §b" + ai.sellerName));
                    lore.add(Component.text("§7Current Bid: §6$" + formatMoney(ai.currentBid)));
                    // Whole seconds by integer division; negative once expired but not yet
                    // settled.
                    lore.add(Component.text("§7Time Left: §f" + ((ai.expiryTime - now)/1000) + "s"));
                    // Only whether a bid exists is shown, not who placed it.
                    if (ai.topBidderUUID != null) lore.add(Component.text("§7Top Bidder: §ePresent"));
                    else lore.add(Component.text("§7Top Bidder: §7None"));
                    lore.add(Component.text(" "));
                    lore.add(Component.text("§eClick to Bid (+10%)", Style.style(TextDecoration.BOLD)));
                    im.lore(lore);
                    // The click handler uses "idx" only as a marker that the slot holds an
                    // auction; the id below is what selects it.
                    im.getPersistentDataContainer().set(new NamespacedKey(plugin, "idx"), PersistentDataType.INTEGER, i);
                    im.getPersistentDataContainer().set(new NamespacedKey(plugin, "auction_id"), PersistentDataType.STRING, ai.id.toString());
                    is.setItemMeta(im);
                    ah.setItem(i, is);
                }
                player.openInventory(ah);
            }
            return true;
        }

        // Prices the held item's material in both maps, so the change takes effect at once and is
        // written by the next saveData.
        if (commandName.equals("setprice")) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (hand.getType() == Material.AIR) { player.sendMessage(Component.text("You must hold an item to price.", NamedTextColor.RED)); return true; }
            double price = parseMoney(args.length > 0 ? args[0] : null);
            if (price <= 0) { player.sendMessage(Component.text("Invalid price. Use numbers or 1k, 1m, etc.", NamedTextColor.RED)); return true; }
            itemPrices.put(hand.getType(), price);
            setPrices.put(hand.getType(), price);
            player.sendMessage(Component.text("Price of " + hand.getType().name() + " set to $" + formatMoney(price), NamedTextColor.GREEN));
            return true;
        }

        // Sorts a copy of all balances from high to low and prints the top ten; players the server
        // has no name for are shown by UUID.
        if (commandName.equals("baltop")) {
            List<Map.Entry<UUID, Double>> top = new ArrayList<>(balances.entrySet());
            top.sort(Map.Entry.<UUID, Double>comparingByValue().reversed());
            player.sendMessage(Component.text("Top balances:", NamedTextColor.GOLD));
            for (int i = 0; i < Math.min(10, top.size()); i++) {
                String name = Bukkit.getOfflinePlayer(top.get(i).getKey()).getName();
                if (name == null) name = top.get(i).getKey().toString();
                player.sendMessage(Component.text((i + 1) + ". " + name + " $" + formatMoney(top.get(i).getValue()), NamedTextColor.YELLOW));
            }
            return true;
        }
        return false;
    }

    /**
     * One wool item per ladder rank, each tagged with its rank name under "rank_select"; the break
     * guards the nine slots, though the ladder has four ranks.
     */
    private void openAdminPanel(Player player) {
        Inventory inv = Bukkit.createInventory(null, 9, Component.text(ADMIN_PANEL_TITLE));
        int i = 0;
        for (String rank : rankLadder) {
            ItemStack item = new ItemStack(Material.WHITE_WOOL);
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text("Edit Rank: " + rank, NamedTextColor.AQUA, TextDecoration.BOLD));
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "rank_select"), PersistentDataType.STRING, rank);
            item.setItemMeta(meta);
            inv.setItem(i++, item);
            if (i > 8) break;
        }
        player.openInventory(inv);
    }

    /**
     * Shows a toggle for every node in PLUGIN_PERMS and then MINECRAFT_PERMS (18 + 9 = 27 items,
     * under the 54 slots). Each item carries the rank and node so a click knows what to flip;
     * nodes in a rank's set but on neither list are not shown.
     */
    private void openRankPermissionsGui(Player player, String rank) {
        Inventory inv = Bukkit.createInventory(null, 54, Component.text(PERM_GUI_TITLE + rank));
        Set<String> currentPerms = rankPermissions.get(rank);
        // Combine Plugin Perms and Minecraft Perms
        List<String> allPerms = new ArrayList<>(PLUGIN_PERMS);
        allPerms.addAll(MINECRAFT_PERMS);

        int slot = 0;
        for (String perm : allPerms) {
            // Stop once the inventory is full
            if (slot >= 54) break;
            // Reflects only the rank's own set, not inherited ones: "sell" shows as disabled for
            // Starter even though Starter gets it from Beginner.
            boolean has = currentPerms.contains(perm);
            ItemStack item = new ItemStack(has ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE);
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(perm, has ? NamedTextColor.GREEN : NamedTextColor.RED));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text(has ? "Status: ENABLED" : "Status: DISABLED", NamedTextColor.GRAY));
            lore.add(Component.text("Click to toggle", NamedTextColor.YELLOW));
            meta.lore(lore);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "rank_target"), PersistentDataType.STRING, rank);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "perm_node"), PersistentDataType.STRING, perm);
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }
        player.openInventory(inv);
    }

    /**
     * Lists the player's homes as beds in a nine-slot menu, tagging each with its name and a 1/0
     * delete flag that the click handler reads to choose between deleting and travelling.
     */
    private void openHomesGui(Player player, boolean isDeleting) {
        Inventory inv = Bukkit.createInventory(null, 9, Component.text(HOMES_GUI_TITLE + (isDeleting ? " (Deleting)" : "")));
        Map<String, Location> homes = playerHomes.get(player.getUniqueId());
        if (homes != null) {
            int i = 0;
            for (String homeName : homes.keySet()) {
                ItemStack item = new ItemStack(Material.RED_BED);
                ItemMeta meta = item.getItemMeta();
                meta.displayName(Component.text(homeName, NamedTextColor.GOLD));
                meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_name"), PersistentDataType.STRING, homeName);
                meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "is_delete"), PersistentDataType.INTEGER, isDeleting ? 1 : 0);
                item.setItemMeta(meta);
                inv.setItem(i++, item);
            }
        }
        player.openInventory(inv);
    }

    /**
     * Replaces normal chat delivery: the event is cancelled and each online player is sent the
     * formatted line unless they ignore the sender, then the console gets a copy. The rank prefix
     * string is turned into a component by the legacy serializer before the name and grey message
     * are appended.
     */
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        event.setCancelled(true);
        
        // Custom Rank format handled via looping players for ignore
        for (Player online : Bukkit.getOnlinePlayers()) {
             // Check ignore
             Set<UUID> ignoring = ignoredPlayers.getOrDefault(online.getUniqueId(), Collections.emptySet());
             // The recipient's ignore set is checked, so ignoring hides the sender's chat only
             // from the ignorer.
             if (ignoring.contains(event.getPlayer().getUniqueId())) continue;
             
             // Recomputed on every loop pass, giving the same prefix each time for the same
             // sender.
             String rank = calculateRank(event.getPlayer());
             Component prefix = LegacyComponentSerializer.legacyAmpersand().deserialize(getRankPrefix(rank));
             Component format = prefix.append(Component.text(" " + event.getPlayer().getName() + ": ", NamedTextColor.WHITE))
                                      .append(event.message().color(NamedTextColor.GRAY));
             online.sendMessage(format);
        }
        // Consoles always see
        String rank = calculateRank(event.getPlayer());
        // The console copy skips ignore checks and always gets the message.
        Component prefix = LegacyComponentSerializer.legacyAmpersand().deserialize(getRankPrefix(rank));
        Component format = prefix.append(Component.text(" " + event.getPlayer().getName() + ": ", NamedTextColor.WHITE))
                                      .append(event.message().color(NamedTextColor.GRAY));
        Bukkit.getConsoleSender().sendMessage(format);
    }

    /**
     * Cancels a pending teleport once the player is more than 0.5 blocks from where it started.
     * Turning the head alone leaves the distance at 0 and does not cancel.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (teleportTasks.containsKey(event.getPlayer().getUniqueId())) {
            Location start = teleportStartLocs.get(event.getPlayer().getUniqueId());
            if (start.distance(event.getFrom()) > 0.5) {
                teleportTasks.get(event.getPlayer().getUniqueId()).cancel();
                teleportTasks.remove(event.getPlayer().getUniqueId());
                teleportStartLocs.remove(event.getPlayer().getUniqueId());
                event.getPlayer().sendMessage(Component.text("Teleport cancelled. You moved!", NamedTextColor.RED));
            }
        }
    }

    /**
     * Tags both sides with the same timestamp only for direct player-on-player damage; a
     * projectile is the damager for ranged hits, so arrows do not tag.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
            combatTag.put(event.getEntity().getUniqueId(), System.currentTimeMillis());
            combatTag.put(event.getDamager().getUniqueId(), System.currentTimeMillis());
            event.getEntity().sendMessage(Component.text("You are in combat!", NamedTextColor.RED));
            event.getDamager().sendMessage(Component.text("You are in combat!", NamedTextColor.RED));
        }
    }

    /**
     * Cleans up per-player state on leaving: the permission attachment, the combat tag and any
     * pending teleport. A player who leaves while tagged is killed first and the kill is
     * announced.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (activeAttachments.containsKey(uuid)) {
            event.getPlayer().removeAttachment(activeAttachments.get(uuid));
            activeAttachments.remove(uuid);
        }
        if (isCombatTagged(event.getPlayer())) {
            // Health set to 0 kills the player as they leave.
            event.getPlayer().setHealth(0);
            Bukkit.broadcast(Component.text(event.getPlayer().getName() + " combat logged and died!", NamedTextColor.RED));
        }
        combatTag.remove(uuid);
        if (teleportTasks.containsKey(uuid)) teleportTasks.remove(uuid).cancel();
    }

    /**
     * Joining rebuilds the attachment and the scoreboard, picking up balance changes made while
     * offline.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        updatePermissions(event.getPlayer());
        updateScoreboard(event.getPlayer());
    }

    /**
     * Redeems a bank note on any interaction with an item tagged with "note_value". The event is
     * cancelled so the paper is not used normally, and only one note from the stack is consumed: a
     * stack of three credits one value and leaves two.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) return;
        Double value = item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "note_value"), PersistentDataType.DOUBLE);
        if (value == null) return;
        event.setCancelled(true);
        item.setAmount(item.getAmount() - 1);
        addMoney(event.getPlayer().getUniqueId(), value);
        event.getPlayer().sendMessage(Component.text("Deposited $" + formatMoney(value), NamedTextColor.GREEN));
    }

    /**
     * Routes clicks by the open view's title; clicks on empty slots return early because there is
     * no current item.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getCurrentItem() == null) return;
        Component title = event.getView().title();
        Player player = (Player) event.getWhoClicked();

        // Exact title match; every click is cancelled so items cannot be taken out of the panel.
        if (title.equals(Component.text(ADMIN_PANEL_TITLE))) {
            event.setCancelled(true);
            NamespacedKey key = new NamespacedKey(plugin, "rank_select");
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                String rank = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
                openRankPermissionsGui(player, rank);
            }
        } else if (title.toString().contains(PERM_GUI_TITLE)) {
            // The rank name varies in this title, so the title is checked by containing the prefix
            // rather than by equality.
            event.setCancelled(true);
            ItemMeta meta = event.getCurrentItem().getItemMeta();
            NamespacedKey rankKey = new NamespacedKey(plugin, "rank_target");
            NamespacedKey permKey = new NamespacedKey(plugin, "perm_node");
            if (meta != null && meta.getPersistentDataContainer().has(permKey, PersistentDataType.STRING)) {
                String rank = meta.getPersistentDataContainer().get(rankKey, PersistentDataType.STRING);
                String perm = meta.getPersistentDataContainer().get(permKey, PersistentDataType.STRING);
                // Flips the node in the rank's own set only; inherited nodes are unaffected.
                Set<String> perms = rankPermissions.get(rank);
                boolean turnedOn = false;
                if (perms.contains(perm)) {
                    perms.remove(perm);
                    player.sendMessage(Component.text("Disabled " + perm + " for " + rank, NamedTextColor.RED));
                } else {
                    perms.add(perm);
                    turnedOn = true;
                    player.sendMessage(Component.text("Enabled " + perm + " for " + rank, NamedTextColor.GREEN));
                }
                // Reopening redraws the menu so the clicked pane shows its new colour.
                openRankPermissionsGui(player, rank);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    // Refreshes everyone at or above the edited rank because they inherit it:
                    // editing Starter (index 1) refreshes Starter, Experienced and Pro players. An
                    // "Owner" player has index −1 and is skipped.
                    if (rankLadder.indexOf(calculateRank(online)) >= rankLadder.indexOf(rank)) {
                        updatePermissions(online);
                        if (turnedOn) online.sendMessage(Component.text("You gained permission: " + perm, NamedTextColor.AQUA));
                    }
                }
            }
        } else if (title.toString().contains(HOMES_GUI_TITLE)) {
            // Matches both "Your Homes" and "Your Homes (Deleting)".
            event.setCancelled(true);
            ItemMeta meta = event.getCurrentItem().getItemMeta();
            NamespacedKey nameKey = new NamespacedKey(plugin, "home_name");
            NamespacedKey delKey = new NamespacedKey(plugin, "is_delete");
            
            if (meta != null && meta.getPersistentDataContainer().has(nameKey, PersistentDataType.STRING)) {
                String homeName = meta.getPersistentDataContainer().get(nameKey, PersistentDataType.STRING);
                // openHomesGui always writes "is_delete" alongside "home_name", so the unboxing
                // here has a value.
                int isDel = meta.getPersistentDataContainer().get(delKey, PersistentDataType.INTEGER);
                
                if (isDel == 1) {
                    // Removed from memory only; the next saveData rebuilds the homes section
                    // without it.
                    playerHomes.get(player.getUniqueId()).remove(homeName);
                    player.sendMessage(Component.text("Deleted home " + homeName, NamedTextColor.GREEN));
                    player.closeInventory();
                } else {
                    // The menu closes first, then the usual combat check and five-second delay
                    // apply through startTeleport.
                    Location loc = playerHomes.get(player.getUniqueId()).get(homeName);
                    player.closeInventory();
                    startTeleport(player, loc, homeName);
                }
            }
        } else if (title.equals(Component.text(AH_GUI_TITLE))) {
            // Exact title match; clicks are cancelled so auction items cannot be taken out of the
            // menu.
            event.setCancelled(true);
            NamespacedKey idxKey = new NamespacedKey(plugin, "idx");
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(idxKey, PersistentDataType.INTEGER)) {
                // Find the clicked auction by its id: an auction that ended since the menu opened shifts the indexes
                String id = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "auction_id"), PersistentDataType.STRING);
                // Maps the live list to id strings and finds the clicked one; −1 means the auction
                // has been settled and removed since the menu opened.
                int idx = activeAuctions.stream().map(a -> a.id.toString()).toList().indexOf(id);
                if (idx >= 0) {
                    AuctionItem ai = activeAuctions.get(idx);
                    
                    // LOCK BIDDING FOR SELLER
                    if (ai.sellerUUID.equals(player.getUniqueId())) {
                        player.sendMessage(Component.text("You cannot bid on your own item!", NamedTextColor.RED));
                        return;
                    }
                    
                    // Catches auctions that have expired but are still listed because their
                    // receiver is offline.
                    if (System.currentTimeMillis() > ai.expiryTime) {
                        player.sendMessage(Component.text("Auction expired.", NamedTextColor.RED));
                        player.closeInventory();
                        return;
                    }
                    
                    // Raise by 10%, at least 100
                    double minRaise = Math.max(100.0, ai.currentBid * 0.10);
                    // The bid rises by the larger of 100 and 10%: 500 goes to 600 (100 beats 50),
                    // and 5000 goes to 5500.
                    double newBid = ai.currentBid + minRaise;
                    
                    // Bids are escrowed: the new bidder pays the full bid now and the previous top
                    // bidder gets their held amount back, even if offline, through addMoney.
                    if (getBalance(player) >= newBid) {
                        if (ai.topBidderUUID != null) {
                            // When the top bidder outbids themselves, they are refunded their old
                            // bid before being charged the new one.
                            addMoney(ai.topBidderUUID, ai.currentBid);
                            Player old = Bukkit.getPlayer(ai.topBidderUUID);
                            if(old!=null) old.sendMessage(Component.text("You were outbid on " + ai.sellerName + "'s item!", NamedTextColor.RED));
                        }
                        removeMoney(player, newBid);
                        ai.currentBid = newBid; 
                        ai.topBidderUUID = player.getUniqueId();
                        player.sendMessage(Component.text("Bid placed: $" + formatMoney(newBid), NamedTextColor.GREEN));
                        
                        // EXTEND TIME IF TIGHT
                        if (ai.expiryTime - System.currentTimeMillis() < 10000) {
                             // Adds ten seconds when fewer than ten remain, e.g. 4 s left becomes
                             // 14 s.
                             ai.expiryTime += 10000;
                             player.sendMessage(Component.text("Time extended!", NamedTextColor.GOLD));
                        }
                        // Closes the menu so the player reopens it to see the new bid.
                        player.closeInventory();
                    } else {
                        player.sendMessage(Component.text("Insufficient funds. Need $" + formatMoney(newBid), NamedTextColor.RED));
                    }
                }
            }
        }
    }

    /**
     * Sells the sell menu's contents when it closes. Each stack with a positive price adds price ×
     * amount; zero-priced items go back to the player or are dropped. For 64 diamonds (100 each)
     * plus 10 cobblestone (unlisted block, 0.1 each) the total is 6400 + 1 = 6401. Item metadata
     * such as enchantments does not change the price.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getView().title().equals(Component.text(SELL_GUI_TITLE))) {
            Inventory inventory = event.getInventory();
            Player player = (Player) event.getPlayer();
            double totalValue = 0;
            for (ItemStack item : inventory.getContents()) {
                if (item != null && item.getType() != Material.AIR) {
                     double price = getItemPrice(item.getType());
                     if (price > 0) totalValue += price * item.getAmount();
                     else if (player.getInventory().firstEmpty() != -1) player.getInventory().addItem(item);
                     else player.getWorld().dropItem(player.getLocation(), item);
                }
            }
            // Cleared so the sold items are gone and nothing stays in the inventory object.
            inventory.clear();
            if (totalValue > 0) {
                addMoney(player.getUniqueId(), totalValue);
                player.sendMessage(Component.text("Sold items for $" + formatMoney(totalValue), NamedTextColor.GREEN));
            } else {
                player.sendMessage(Component.text("No sellable items found.", NamedTextColor.YELLOW));
            }
        }
    }

    /**
     * Mutable record of one listing. currentBid starts as the asking price and afterwards is the
     * top bidder's escrowed amount; expiryTime is epoch milliseconds and can be pushed back by
     * late bids.
     */
    private static class AuctionItem {
        UUID sellerUUID; String sellerName; ItemStack itemStack; double currentBid; UUID topBidderUUID; long expiryTime;
        /**
         * Random per instance and not saved, so it is stable only until the next load; the auction
         * menu uses it to find the clicked listing.
         */
        final UUID id = UUID.randomUUID();
        public AuctionItem(UUID seller, String name, ItemStack item, double bid, long expiry) { sellerUUID = seller; sellerName = name; itemStack = item; currentBid = bid; expiryTime = expiry; }
    }
}
