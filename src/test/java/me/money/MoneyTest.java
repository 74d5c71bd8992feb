/*
 * Drives the plugin end to end through ConsoleServer: each test feeds it action lines such as
 * joins, commands, slot clicks and waits, then asserts on the text it prints into one shared
 * buffer. A new server is built over a JUnit temporary folder before each test and stopped after
 * it. restart() swaps in a fresh server over that same folder, which is how tests check what lasts
 * across a restart. run() empties the buffer before its lines, so each result holds only their
 * output. Money appears as formatted amounts such as $1.50K, and "look" lines show a player's
 * balance, rank and items.
 */
package me.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleServer;

/** Drives Money in the stand-in server, as the console does, and reads what it prints. */
class MoneyTest {
    /**
     * JUnit injects a new empty directory for each test and deletes it afterwards, so nothing one
     * test leaves there reaches another; restart() reads this field again and so reuses the same
     * directory.
     */
    @TempDir
    File folder;
    /**
     * One buffer serves every server built in a test, so output from before and after a restart
     * lands in the same place.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // The PrintStream flushes on each println and encodes UTF-8, matching the UTF-8 decode in
        // run(), so text is complete and intact when read back.
        server = new ConsoleServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        // Stops whichever server is current, including one made by restart(), since start()
        // reassigns the field.
        server.stop();
    }

    /** Runs the action lines and returns what they printed. */
    private String run(String... lines) {
        // Drops text from earlier calls, so assertFalse checks on the result see only these lines'
        // output.
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private void restart() throws ReflectiveOperationException {
        // The old server is stopped before start() builds the next one over the same folder and
        // buffer, so two servers never run at once.
        server.stop();
        start();
    }

    /** The player sells a stack through the /sell window. */
    private String sell(String name, String stack) {
        // The window is opened, the stack goes into slot 0 and closing it triggers the sale the
        // tests expect; a stack is a material name with an optional count, e.g. "stick 2".
        return run(name + " /sell", name + " puts 0 " + stack, name + " closes");
    }

    private static void assertPrints(String printed, String... expected) {
        // Each expected text only has to appear somewhere, so one entry may join several lines
        // with \n to also pin their order.
        for (String line : expected) assertTrue(printed.contains(line), "expected «" + line + "» in:\n" + printed);
    }

    private static void assertCount(int times, String printed, String line) {
        // Counts matches by splitting on the quoted text with limit -1, which keeps trailing empty
        // pieces: "ab" in "xabyab" splits into "x", "y", "" and 3 − 1 = 2. Quoting keeps the
        // brackets and $ in expected messages literal.
        assertEquals(times, printed.split(Pattern.quote(line), -1).length - 1, "«" + line + "» in:\n" + printed);
    }

    @Test
    void aCommandReachesThePlugin() {
        assertPrints(run("join ServerOwner", "join Alice", "ServerOwner /rank", "Alice /rank"),
                "[ServerOwner] ServerOwner's Rank: [Owner]", "[Alice] Alice's Rank: [Beginner]");
    }

    @Test
    void setPriceIsPaidBySellAndKeptOverARestart() throws ReflectiveOperationException {
        // The first /setprice runs with nothing in hand and must be refused; the second sets 1.5k
        // per stick.
        assertPrints(run("join ServerOwner", "ServerOwner /setprice 5k"), "[ServerOwner] You must hold an item to price.");
        run("ServerOwner holds stick", "ServerOwner /setprice 1.5k");
        // Two sticks at 1.5k each pay 3,000, shown as $3.00K.
        assertPrints(sell("ServerOwner", "stick 2"), "Sold items for $3.00K");
        // After the restart one stick still pays $1.50K, so the price must outlive the server.
        restart();
        run("join ServerOwner");
        assertPrints(sell("ServerOwner", "stick 1"), "Sold items for $1.50K");
    }

    @Test
    void baltopListsTheHighestBalancesFirst() {
        run("join Alice", "join Bob", "join Carol");
        sell("Alice", "diamond 1");
        sell("Bob", "diamond 3");
        sell("Carol", "diamond 2");
        // Diamonds are expected to pay $100 each, so 1, 3 and 2 diamonds give $100, $300 and $200,
        // listed highest first.
        assertPrints(run("Alice /baltop"), "[Alice] 1. Bob $300.00\n[Alice] 2. Carol $200.00\n[Alice] 3. Alice $100.00\n");
    }

    @Test
    void aBankNoteIsCashedByUsingIt() {
        run("join ServerOwner");
        sell("ServerOwner", "nether_star 1");
        // One nether star is expected to pay $25.00K, so 30k exceeds the balance and is refused.
        assertPrints(run("ServerOwner /withdraw 30k"), "[ServerOwner] Invalid/Insufficient funds.");
        // Withdrawing 1.5k leaves 25,000 − 1,500 = $23.50K and puts a paper "Bank Note" in the
        // inventory.
        assertPrints(run("ServerOwner /withdraw 1.5k", "look ServerOwner"), "Withdrew $1.50K", "$23.50K", "PAPER x1 \"Bank Note\"");
        // Using the held note pays the 1.5k back, restoring $25.00K, and the note must then be
        // gone.
        assertPrints(run("ServerOwner uses", "look ServerOwner"), "Deposited $1.50K", "$25.00K");
        assertFalse(run("look ServerOwner").contains("PAPER"));
        // A plain paper without the note's data must do nothing when used.
        String plainPaper = run("ServerOwner holds paper", "ServerOwner uses", "look ServerOwner");
        assertPrints(plainPaper, "holding PAPER x1", "$25.00K");
        assertFalse(plainPaper.contains("Deposited"));
        // Each round puts a stick in all 27 window slots; with no stick price set the sticks come
        // back, and the final withdraw expects no room left, as the note is reported dropped.
        for (int round = 0; round < 2; round++) {
            run("ServerOwner /sell");
            for (int slot = 0; slot < 27; slot++) run("ServerOwner puts " + slot + " stick");
            run("ServerOwner closes");
        }
        assertPrints(run("ServerOwner /withdraw 1k"), "* PAPER x1 \"Bank Note\" [Value: $1.00K, Signer: ServerOwner] dropped at");
    }

    @Test
    void aBalanceChangeMovesTheRankPermissionsAtOnce() {
        run("join ServerOwner", "join Alice");
        sell("ServerOwner", "dragon_egg 1");
        // A dragon egg is expected to pay $100.00K; paying all of it lifts Alice to Starter, and
        // /ah opens for her straight away.
        assertPrints(run("ServerOwner /pay Alice 100k", "Alice /ah", "Alice /rank"), "* Alice opens \"Auction House\"",
                "[Alice] Alice's Rank: [Starter]");
        // Withdrawing the same 100k drops her back, and /ah is refused on the very next line, so
        // permissions follow each balance change.
        assertPrints(run("Alice /withdraw 100k", "Alice /ah"), "Withdrew $100.00K\n[Alice] You do not have permission.");
    }

    @Test
    void anAuctionIsKeptOverARestartAndWaitsForItsOfflineWinner() throws ReflectiveOperationException {
        run("join Alice", "join Bob");
        sell("Alice", "dragon_egg 1");
        sell("Bob", "dragon_egg 1");
        // Bob's click places the only bid, then Bob quits before the restart.
        run("Alice holds diamond", "Alice /ah sell 100 30s", "Bob /ah", "Bob clicks 0", "quit Bob");
        restart();
        // Thirty-one seconds take the 30s auction past its end, yet with the winner offline
        // nothing may be sold: the diamond stays listed at slot 0 and Alice keeps $100.00K.
        String expired = run("join Alice", "wait 31", "Alice /ah", "look Alice");
        assertPrints(expired, "0: DIAMOND x1", "$100.00K");
        assertFalse(expired.contains("sold"));
        // Once Bob is back the sale must complete within 1.5 seconds: his $200.00 bid goes to
        // Alice, 100,000 + 200 = $100.20K, and the diamond to Bob.
        assertPrints(run("join Bob", "wait 1.5", "look Bob", "look Alice"),
                "[Bob] You won the auction for $200.00!", "[Alice] Your item sold for $200.00", "holding DIAMOND x1", "$100.20K");
    }

    @Test
    void dataIsKeptOverARestart() throws ReflectiveOperationException {
        // Sets spawn at 10 70 10, a home named base, an ignore, and ah for Beginner through the
        // admin panel, each checked after the restart.
        run("join ServerOwner", "join Alice", "ServerOwner moves 10 70 10", "ServerOwner /setspawn", "ServerOwner /sethome base",
                "ServerOwner /ignore Alice", "ServerOwner /adminpanel", "ServerOwner clicks 0", "ServerOwner clicks 1");
        sell("ServerOwner", "diamond 1");
        restart();
        String printed = run("join ServerOwner", "join Alice", "look ServerOwner", "Alice says hi", "Alice /ah", "ServerOwner /home",
                "Alice /spawn", "wait 5");
        // Balance, Alice's /ah access, the base home and the spawn teleport after "wait 5" must
        // all survive the restart.
        assertPrints(printed, "$100.00", "* Alice opens \"Auction House\"", "0: RED_BED x1 \"base\"",
                "* Alice teleports to world 10.0 70.0 10.0");
        // The ignore must survive too, so Alice's chat must not reach ServerOwner.
        assertFalse(printed.contains("[ServerOwner] [Beginner] Alice: hi"));
    }

    @Test
    void sellPaysEachStackAtItsPriceAndHandsBackTheRest() {
        run("join Alice", "Alice /sell", "Alice puts 0 diamond 3", "Alice puts 1 stone 10", "Alice puts 2 cooked_rabbit 2",
                "Alice puts 3 diamond_sword", "Alice puts 4 stick 2");
        // No /setprice runs here, so $453.00 comes from built-in prices, $300 of it from three
        // diamonds; the unpriced sticks are handed back into slot 0.
        assertPrints(run("Alice closes", "look Alice"), "Sold items for $453.00", "0: STICK x2");
    }

    @Test
    void payTakesAmountsWithSuffixesAndRefusesBadOnes() {
        run("join ServerOwner", "join Alice");
        // 10,021 eggs at $100.00K give 1,002,100,000; after paying 1.5k, 2M and 1b, 98,500 is
        // left, so the second 1b is refused.
        sell("ServerOwner", "dragon_egg 10021");
        assertPrints(run("ServerOwner /pay Alice 1.5k", "look Alice"), "[Alice] Received money.", "$1.50K");
        // Alice then holds 1,500 + 2,000,000 = 2,001,500, shown as $2.00M.
        assertPrints(run("ServerOwner /pay Alice 2M", "look Alice"), "$2.00M");
        assertPrints(run("ServerOwner /pay Alice 1b", "look Alice"), "$1.00B");
        // An unknown player, a non-number and an unaffordable amount each give the same refusal,
        // counted as 3; a missing amount gives the usage line instead.
        String refused = run("ServerOwner /pay Nobody 5", "ServerOwner /pay Alice abc", "ServerOwner /pay Alice 1b", "ServerOwner /pay Alice");
        assertCount(3, refused, "[ServerOwner] Invalid amount or insufficient funds.");
        assertPrints(refused, "[ServerOwner] /pay <player> <amount>");
    }

    @Test
    void auctionsTakeBidsAndSettleAtExpiry() {
        run("join Alice", "join Bob", "join Carol", "join Dave", "join ServerOwner");
        for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) sell(name, "dragon_egg 1");
        // Each player may run one auction, so the emerald listing is refused and the emerald stays
        // in hand.
        assertPrints(run("Alice holds diamond", "Alice /ah sell 2k 30s", "Alice holds emerald", "Alice /ah sell 1k", "look Alice"),
                "Listed for $2.00K for 30s", "You can only auction 1 item at a time!", "holding EMERALD x1");
        run("Dave holds emerald", "Dave /ah sell 500 30s");
        // The expected bids fit a step of the larger of 10% and $100 over the current bid: 2,000 →
        // 2,200 → 2,420 → 2,662 (shown $2.66K), 500 → 600 and 100 → 200.
        assertPrints(run("Bob /ah", "Bob clicks 0"), "0: DIAMOND x1 [ , Seller: Alice, Current Bid: $2.00K", "[Bob] Bid placed: $2.20K");
        // Carol's higher bid refunds Bob, whose balance is back at $100.00K.
        assertPrints(run("Carol /ah", "Carol clicks 0", "look Bob"), "[Carol] Bid placed: $2.42K",
                "[Bob] You were outbid on Alice's item!", "$100.00K");
        // ServerOwner sold nothing, so cannot cover the $600 next bid on Dave's 500 listing in
        // slot 1.
        assertPrints(run("Alice /ah", "Alice clicks 0", "ServerOwner /ah", "ServerOwner clicks 1"),
                "[Alice] You cannot bid on your own item!", "[ServerOwner] Insufficient funds. Need $600.00");
        // At 21 of Alice's 30 seconds, Bob's bid must both raise her auction and extend it.
        assertPrints(run("wait 21", "Bob /ah", "Bob clicks 0"), "[Bob] Bid placed: $2.66K", "[Bob] Time extended!");
        run("Carol holds stick", "Carol /ah sell 100 1h", "Dave /ah");
        // Ten more seconds put Dave's 30s auction at 31, so it expires unsold and the emerald
        // returns; Dave's window, opened before the wait, still shows Carol's stick at slot 2,
        // while ServerOwner's new window shows it at 1.
        String unsold = run("wait 10", "look Dave", "Dave clicks 2", "ServerOwner /ah");
        assertPrints(unsold, "[Dave] Auction expired. Item returned.", "holding EMERALD x1", "[Dave] Bid placed: $200.00",
                "1: STICK x1 [ , Seller: Carol, Current Bid: $200.00");
        assertFalse(unsold.contains("sold for"));
        // The extended auction ends within these ten seconds: Alice gets 100,000 + 2,662 =
        // $102.66K and Bob the diamond.
        assertPrints(run("wait 10", "look Alice", "look Bob"), "[Bob] You won the auction for $2.66K!",
                "[Alice] Your item sold for $2.66K", "$102.66K", "holding DIAMOND x1");
    }

    @Test
    void auctionTimesAreReadAndCapped() {
        String[] times = {"10s", "2m", "90", "48h", "later"};
        // A new seller per case keeps the one-auction limit from blocking any of them.
        for (int i = 0; i < times.length; i++) {
            String name = "Seller" + i;
            run("join " + name);
            sell(name, "dragon_egg 1");
            // Expected readings: 10s is raised to 30, 2m is 120, a bare 90 is seconds, 48h is
            // capped at 86400 (24 hours), and unreadable text falls back to 300.
            assertPrints(run(name + " holds diamond", name + " /ah sell 1 " + times[i]), "for " + new long[] {30, 120, 90, 86400, 300}[i] + "s");
        }
        assertPrints(run("join ServerOwner", "ServerOwner holds diamond", "ServerOwner /ah sell 0"), "Invalid price.");
    }

    @Test
    void rankFollowsTheBalanceThresholds() {
        run("join ServerOwner", "join Alice", "join Bob", "join Carol", "join Dave");
        // 999 diamonds at $100 give $99,900, just under the $100.00K of one dragon egg that makes
        // Starter; 10 eggs ($1M) give Experienced and 500 ($50M) Pro.
        sell("Alice", "diamond 999");
        sell("Bob", "dragon_egg 1");
        sell("Carol", "dragon_egg 10");
        sell("Dave", "dragon_egg 500");
        assertPrints(run("ServerOwner /rank Alice", "ServerOwner /rank Bob", "ServerOwner /rank Carol", "ServerOwner /rank Dave",
                "ServerOwner /rank Nobody"), "Alice's Rank: [Beginner]", "Bob's Rank: [Starter]", "Carol's Rank: [Experienced]",
                "Dave's Rank: [Pro]", "[ServerOwner] Player not found.");
    }

    @Test
    void theAdminPanelTogglesARanksCommands() {
        run("join ServerOwner", "join Alice");
        assertPrints(run("Alice /adminpanel"), "[Alice] Owner only.");
        // Panel slot 0 opens Beginner's page, where slot 1 toggles ah and, as the later check
        // shows, slot 0 toggles sell; each change reaches an online player at once.
        assertPrints(run("ServerOwner /adminpanel", "ServerOwner clicks 0", "ServerOwner clicks 1", "Alice /ah"),
                "[ServerOwner] Enabled ah for Beginner", "[Alice] You gained permission: ah", "* Alice opens \"Auction House\"");
        assertPrints(run("ServerOwner clicks 1", "Alice /ah"), "[ServerOwner] Disabled ah for Beginner", "[Alice] You do not have permission.");
        run("join Bob");
        sell("Bob", "dragon_egg 1");
        // Bob, lifted to Starter by a dragon egg, is still expected to lose and regain sell with
        // Beginner's toggle.
        assertPrints(run("ServerOwner clicks 0", "Bob /sell", "ServerOwner clicks 0"), "[ServerOwner] Disabled sell for Beginner",
                "[Bob] You do not have permission.", "[Bob] You gained permission: sell");
    }

    @Test
    void spawnTeleportsAfterFiveSecondsUnlessThePlayerMoves() {
        run("join ServerOwner", "join Alice");
        // Only the owner may /setspawn, so Alice's attempt leaves spawn unset.
        assertPrints(run("Alice /setspawn", "Alice /spawn"), "[Alice] You do not have permission.", "[Alice] Spawn not set.");
        assertPrints(run("ServerOwner moves 10 70 10", "ServerOwner /setspawn"), "[ServerOwner] Spawn set!");
        assertPrints(run("Alice /spawn", "Alice moves 3 64 3", "Alice moves 4 64 4"), "[Alice] Teleport cancelled. You moved!");
        // The teleport waits five seconds: nothing at 4.9, and exactly one teleport once the next
        // 0.2 brings it to 5.1.
        assertFalse(run("Alice /spawn", "wait 4.9").contains("teleports"));
        assertCount(1, run("wait 0.2"), "* Alice teleports to world 10.0 70.0 10.0");
    }

    @Test
    void homesAreSetVisitedAndDeleted() {
        run("join ServerOwner", "ServerOwner /sethome a", "ServerOwner /sethome b", "ServerOwner moves 5 64 5");
        assertPrints(run("ServerOwner /sethome c", "ServerOwner /sethome d"), "[ServerOwner] Home c set!", "[ServerOwner] Max 3 homes!");
        assertPrints(run("ServerOwner /home c", "wait 5"), "* ServerOwner teleports to world 5.0 64.0 5.0", "Teleported to c");
        // The /home window lists homes by slot as named beds; clicking one starts the same
        // five-second wait.
        assertPrints(run("ServerOwner /home", "ServerOwner clicks 0"), "0: RED_BED x1 \"a\"", "2: RED_BED x1 \"c\"", "Teleporting in 5 seconds");
        assertPrints(run("ServerOwner moves 1 64 1", "ServerOwner moves 2 64 2", "ServerOwner /delhome", "ServerOwner clicks 0",
                "ServerOwner /home a"), "Your Homes (Deleting)", "Deleted home a", "[ServerOwner] Home not found.");
    }

    @Test
    void rtpLandsOnTheHighestBlockWithin1000Blocks() {
        run("join ServerOwner", "ServerOwner /rtp");
        // Location text after the world name is x, y and z, so groups 1 to 3 are those
        // coordinates.
        Matcher landed = Pattern.compile("teleports to world (\\S+) (\\S+) (\\S+)").matcher(run("wait 5"));
        assertTrue(landed.find());
        assertEquals(65.0, Double.parseDouble(landed.group(2)));
        assertTrue(Math.abs(Double.parseDouble(landed.group(1)) - 0.5) <= 1000 && Math.abs(Double.parseDouble(landed.group(3)) - 0.5) <= 1000);
    }

    @Test
    void ignoreBlocksChatMessagesAndRequests() {
        // This message gives Bob someone to /reply to later.
        run("join ServerOwner", "join Bob", "ServerOwner /msg Bob hello");
        String ignored = run("ServerOwner /ignore Bob", "Bob says hi", "Bob /msg ServerOwner hi", "Bob /reply hi", "Bob /tpa ServerOwner");
        // Bob's chat still echoes back to Bob; /msg and /reply each answer "That player…" (counted
        // as 2), while /tpa words it "This player…".
        assertPrints(ignored, "[ServerOwner] Ignored Bob", "[Bob] [Beginner] Bob: hi", "[Bob] This player is ignoring you.");
        assertCount(2, ignored, "[Bob] That player is ignoring you.");
        assertFalse(ignored.contains("[ServerOwner] [Beginner] Bob: hi"));
        // Running /ignore on the same player again undoes it.
        assertPrints(run("ServerOwner /ignore Bob", "Bob says hi"), "[ServerOwner] Unignored Bob", "[ServerOwner] [Beginner] Bob: hi");
    }

    @Test
    void privateMessagesAndReplies() {
        run("join Alice", "join Bob", "join Carol");
        assertPrints(run("Alice /msg Bob hello there", "Bob /reply hi back", "Carol /reply hm", "Carol /msg Nobody hm"),
                "[Alice] (To Bob): hello there", "[Bob] (From Alice): hello there", "[Alice] (From Bob): hi back",
                "[Carol] No one to reply to.", "[Carol] Player not found.");
    }

    @Test
    void teleportRequestsAreAcceptedOrDenied() {
        run("join Alice", "join Bob", "join ServerOwner", "Bob moves 7 64 7");
        assertPrints(run("Alice /tpa Bob", "Bob /tpaccept"), "[Alice] Sent TPA request to Bob", "[Bob] Alice requested to teleport to you.",
                "[Bob] Accepted request.");
        // The deny must clear the request, so the following /tpaccept finds none.
        assertPrints(run("Alice /tpa ServerOwner", "ServerOwner /tpdeny", "ServerOwner /tpaccept"), "[Alice] ServerOwner denied your request.",
                "[ServerOwner] No pending requests.");
        // Exactly one teleport, to Bob's spot, shows the denied request never moved Alice.
        assertCount(1, run("wait 5"), "* Alice teleports to world 7.0 64.0 7.0");
    }

    @Test
    void chatShowsTheRankToEveryoneAndTheConsole() {
        assertPrints(run("join ServerOwner", "join Alice", "Alice says hello", "ServerOwner says welcome"),
                "[ServerOwner] [Beginner] Alice: hello", "[Console] [Beginner] Alice: hello", "[Alice] [Owner] ServerOwner: welcome");
    }

    @Test
    void aCombatTagStopsTeleportsAndQuittingKills() {
        run("join ServerOwner", "join Alice", "ServerOwner /setspawn");
        // Alice's hit must tag both players, so the later teleport commands meet combat refusals.
        String tagged = run("Alice hits ServerOwner", "Alice /spawn", "ServerOwner /rtp", "ServerOwner /sethome a", "ServerOwner /home a",
                "Alice /tpa ServerOwner");
        assertPrints(tagged, "[Alice] You are in combat!", "[ServerOwner] You are in combat!", "[ServerOwner] You are in combat! Cannot teleport.");
        assertCount(3, tagged, "Combat Tagged!");
        // Quitting while tagged kills the player and announces it to players and the console.
        assertPrints(run("quit Alice"), "* Alice dies", "[ServerOwner] Alice combat logged and died!", "[Console] Alice combat logged and died!");
    }

    @Test
    void theSidebarFollowsTheBalance() {
        assertPrints(run("join Alice", "look Alice"), "| User: Alice", "| Rank: [Beginner]", "| $0.00");
        sell("Alice", "dragon_egg 1");
        assertPrints(run("look Alice"), "| Rank: [Starter]", "| $100.00K");
    }

    @Test
    void ranksGateCommandsButNotTheOwner() {
        run("join ServerOwner", "join Alice");
        // Beginner lacks /ah, /rtp and /delhome, while the owner passes every gated command below.
        assertPrints(run("Alice /ah", "Alice /rtp", "Alice /delhome"), "[Alice] You do not have permission.");
        assertFalse(run("ServerOwner /ah", "ServerOwner /rtp", "ServerOwner /delhome", "ServerOwner /setprice 5", "ServerOwner /withdraw 5",
                "ServerOwner /pay Alice 5").contains("You do not have permission."));
    }
}
