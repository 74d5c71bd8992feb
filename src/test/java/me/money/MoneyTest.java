package me.money;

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

    private static void assertPrints(String printed, String... expected) {
        for (String line : expected) assertTrue(printed.contains(line), "expected «" + line + "» in:\n" + printed);
    }

    @Test
    void aCommandReachesThePlugin() {
        assertPrints(run("join ServerOwner", "join Alice", "ServerOwner /rank", "Alice /rank"),
                "[ServerOwner] ServerOwner's Rank: [Owner]", "[Alice] Alice's Rank: [Beginner]");
    }
}
