/*
 * Drives the plugin end to end through Server.main: each run call feeds typed lines as standard
 * input, main enables the plugin, handles each line and disables it when input ends, and the
 * printed text is returned. Every test starts from an emptied plugins/MoreGraves holding only
 * lang, so files one run writes carry into later runs of the same test.
 */
package com.example.moregraves;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Types lines into the console host and reads what it prints.
class MoreGravesPluginTest {
    private static final Path DATA = Path.of("plugins/MoreGraves");

    @BeforeEach
    void clearDataFolder() throws Exception {
        Files.createDirectories(DATA);
        try (var paths = Files.walk(DATA)) {
            // Children sort after their parents, so reversing the order deletes them first; the
            // root goes too and is created again below.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        Files.createDirectories(DATA.resolve("lang"));
    }

    private static void write(String name, String text) throws Exception {
        Files.writeString(DATA.resolve(name), text);
    }

    private static String read(String name) throws Exception {
        return Files.readString(DATA.resolve(name));
    }

    private static String run(String lines) throws Exception {
        return run(new ByteArrayInputStream(lines.getBytes()));
    }

    private static String run(ByteArrayInputStream typed) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Server.out = new PrintStream(output, true, UTF_8);
        System.setIn(typed);
        Server.main(null);
        return output.toString(UTF_8);
    }

    @Test
    void enableMigratesOutdatedConfigAndCompletesLanguageFiles() throws Exception {
        String current = "grave:\n  block: PLAYER_HEAD\n  marker-block: AIR\n  use-custom-head: false\n  hologram-height: 1.55\n";
        write("config.yml", "grave:\n  block: POLISHED_DEEPSLATE\n  marker-block: COBBLESTONE_WALL\n  use-custom-head: false\n  hologram-height: 1.7\n");
        write("lang/en.yml", "command:\n  reload-success: '&bMine'\n");
        // The user's own reload message in en.yml survives, with its & code turned into §.
        assertEquals("console: §bMine\n", run("console moregraves reload"));
        assertEquals(current, read("config.yml"));
        assertTrue(read("lang/en.yml").contains("not-owner"));
        write("config.yml", "#\n" + current);
        run("");
        assertEquals("#\n" + current, read("config.yml"));
    }

    @Test
    void reloadReadsConfigFromDisk() throws Exception {
        write("config.yml", "language:\n  default: de\n");
        // The read override deletes config.yml once the typed line is used up and replays the
        // input, so reload runs twice: first in German from language default de, then in English
        // with the file gone.
        assertEquals("console: §aNeu geladen.\nconsole: §aReloaded.\n", run(new ByteArrayInputStream("console moregraves reload\n".getBytes()) {
            @Override
            public int read(byte[] bytes, int offset, int length) {
                if (pos == count && DATA.resolve("config.yml").toFile().delete()) {
                    pos = 0;
                }
                return super.read(bytes, offset, length);
            }
        }));
    }

    @Test
    void langIsChosenPerPlayer() throws Exception {
        // An unknown code and a bare lang both list the five languages, and the console is
        // refused.
        assertEquals("alice: §aTaal: nl\nalice: §cKies uit de, en, es, fr, nl\nalice: §e/lang <de, en, es, fr, nl>\nconsole: §cPlayers only.\n[de, en, es, fr, nl]\n",
                run("alice lang nl\nalice lang xx\nalice lang\nconsole lang nl\ntab alice lang x"));
    }

    @Test
    void lifetimeIsParsedSavedAndGuarded() throws Exception {
        // 1h30m is 5400 s, add 1w gives 5400 + 604800 = 610200 s, and remove 1mo stops at the 5 s
        // floor; a bare 4s, a missing value and an overflowing number are refused. Console
        // prefixes are stripped and the lines joined so the output compares as one line.
        assertEquals("§eLifetime: 10800s §eLifetime: 10800s §aLifetime: 1h30m = 5400s §aLifetime: 1w = 610200s §aLifetime: 1mo = 5s §aLifetime: 3h = 10800s "
                + "§cBad time (5s+) §cBad time (5s+) §cBad time (5s+) §aLifetime: 30s = 30s §e/moregraves reload|lifetime "
                + "[reload, lifetime] alice: §cNo permission.",
                run(String.join("\nconsole moregraves lifetime ", "console moregraves lifetime", "show", "set 1h30m", "add 1w", "remove 1mo", "reset", "4s", "set", "9999999999999999999", "30s")
                        + "\nconsole moregraves x\ntab console moregraves l\nalice moregraves lifetime").replace("console: ", "").trim().replace('\n', ' '));
        assertTrue(read("config.yml").contains("default: en") && read("config.yml").contains("lifetime-seconds: 30"));
    }

    @Test
    void deathMakesGraveThatOnlyOwnerOrAdminClaims() throws Exception {
        run("alice lang nl");
        // Bob dies without drops and so gets no grave. He is refused until op, then opens alice's
        // grave, and his last break finds no grave and just yields air.
        assertEquals("block world 1 64 -2 PLAYER_HEAD\nalice: §eGraf op 1 64 -2\nbob: §cNot your grave.\nblock world 1 64 -2 AIR\n"
                + "drop DIAMOND x3 at world 1 64 -2\ndrop DIRT x5 at world 1 64 -2\nblock world 1 64 -2 AIR\n",
                run("die alice 1 64 -2 DIAMOND:3 DIRT:5\ndie bob 4 64 4\nbreak bob 1 64 -2\nop bob\nbreak bob 1 64 -2\nbreak bob 1 64 -2"));
    }

    @Test
    void graveStandsAgainAfterRestartAndExpiresUnderLifetimeSetLater() throws Exception {
        run("die alice 1 64 1 DIAMOND:3\ndie alice 1 64 1 BREAD:1");
        // Graves stacked at y 64 and 65 by the first run are restored. After the lifetime is cut
        // to 5 s, the timer opens the y 65 grave during the seven-second wait.
        assertEquals("block world 1 64 1 PLAYER_HEAD\nblock world 1 65 1 PLAYER_HEAD\nblock world 1 64 1 AIR\ndrop DIAMOND x3 at world 1 64 1\nconsole: §aLifetime: 5s = 5s\nblock world 1 65 1 AIR\ndrop BREAD x1 at world 1 65 1\n",
                run("break alice 1 64 1\nwait 1\nconsole moregraves lifetime set 5s\nwait 7"));
    }
}
