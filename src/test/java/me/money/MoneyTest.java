package me.money;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleServer;

/** Drives Money in the stand-in server, as the console does, and reads what it prints. */
class MoneyTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server = new ConsoleServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs the action lines and returns what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private void restart() throws ReflectiveOperationException {
        server.stop();
        start();
    }

    /** The player sells a stack through the /sell window. */
    private String sell(String name, String stack) {
        return run(name + " /sell", name + " puts 0 " + stack, name + " closes");
    }

    private static void assertPrints(String printed, String... expected) {
        for (String line : expected) assertTrue(printed.contains(line), "expected «" + line + "» in:\n" + printed);
    }

    @Test
    void aCommandReachesThePlugin() {
        assertPrints(run("join ServerOwner", "join Alice", "ServerOwner /rank", "Alice /rank"),
                "[ServerOwner] ServerOwner's Rank: [Owner]", "[Alice] Alice's Rank: [Beginner]");
    }

    @Test
    void setPriceIsPaidBySellAndKeptOverARestart() throws ReflectiveOperationException {
        assertPrints(run("join ServerOwner", "ServerOwner /setprice 5k"), "[ServerOwner] You must hold an item to price.");
        run("ServerOwner holds stick", "ServerOwner /setprice 1.5k");
        assertPrints(sell("ServerOwner", "stick 2"), "Sold items for $3.00K");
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
        assertPrints(run("Alice /baltop"), "[Alice] 1. Bob $300.00\n[Alice] 2. Carol $200.00\n[Alice] 3. Alice $100.00\n");
    }

    @Test
    void aBankNoteIsCashedByUsingIt() {
        run("join ServerOwner");
        sell("ServerOwner", "nether_star 1");
        assertPrints(run("ServerOwner /withdraw 1.5k", "look ServerOwner"), "Withdrew $1.50K", "$23.50K", "PAPER x1 \"Bank Note\"");
        assertPrints(run("ServerOwner uses", "look ServerOwner"), "Deposited $1.50K", "$25.00K");
        assertFalse(run("look ServerOwner").contains("PAPER"));
        String plainPaper = run("ServerOwner holds paper", "ServerOwner uses", "look ServerOwner");
        assertPrints(plainPaper, "holding PAPER x1", "$25.00K");
        assertFalse(plainPaper.contains("Deposited"));
    }

    @Test
    void aBalanceChangeMovesTheRankPermissionsAtOnce() {
        run("join ServerOwner", "join Alice");
        sell("ServerOwner", "dragon_egg 1");
        assertPrints(run("ServerOwner /pay Alice 100k", "Alice /ah"), "* Alice opens \"Auction House\"");
        assertPrints(run("Alice /withdraw 100k", "Alice /ah"), "Withdrew $100.00K\n[Alice] You do not have permission.");
    }

    @Test
    void anAuctionWaitsForItsOfflineWinner() {
        run("join Alice", "join Bob");
        sell("Alice", "dragon_egg 1");
        sell("Bob", "dragon_egg 1");
        run("Alice holds diamond", "Alice /ah sell 100 30s", "Bob /ah", "Bob clicks 0", "quit Bob");
        String expired = run("wait 31", "Alice /ah", "look Alice");
        assertPrints(expired, "0: DIAMOND x1", "$100.00K");
        assertFalse(expired.contains("sold"));
        assertPrints(run("join Bob", "wait 1.5", "look Bob", "look Alice"),
                "[Bob] You won the auction for $200.00!", "[Alice] Your item sold for $200.00", "holding DIAMOND x1", "$100.20K");
    }
}
