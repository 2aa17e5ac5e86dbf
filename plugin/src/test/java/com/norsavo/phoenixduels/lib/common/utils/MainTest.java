/*
 * Runs the standalone Main as a separate JVM twice in a temporary working folder and checks what
 * it prints. The first run must create testing.yml and print an empty sounds factory. The test
 * then writes two sound entries into that file, one with a non-numeric volume. The second run must
 * read both entries, fall back to defaults for the bad or missing values, and print a warning that
 * gives the entry's YAML path.
 */
package com.norsavo.phoenixduels.lib.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The standalone Main, run as a program in an empty folder as the README runs it. */
class MainTest {

    @TempDir
    Path folder;

    /** Runs Main in the folder with this test's class path; what it prints. */
    private String runMain() throws Exception {
        // Uses the java binary of the JVM running the tests, so the child process runs on the same
        // runtime.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Passing the test class path lets the child load Main and its libraries. The working
        // directory makes Main's relative file path resolve inside the temporary folder. Merging
        // stderr into stdout lets warnings show up in the returned text.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        // Reads the output to the end before waiting for exit, so a child that prints a lot cannot
        // block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code must be 0; the captured output serves as the failure message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void firstRunWritesTestingYmlAndTheNextReadsItsSounds() throws Exception {
        String first = runMain();
        // The Windows path is one file name on Linux.
        File testing = folder.resolve("D:\\servers\\spigotserver_v1.20.4\\plugins\\PhoenixDuels\\testing.yml").toFile();
        assertTrue(testing.isFile(), first);
        // No sounds are configured yet, so the map is empty.
        assertTrue(first.contains("Main.SoundsFactory(sounds={})"), first);

        Files.writeString(testing.toPath(), String.join("\n", "sounds:", "  REQUEST:", "    0:",
                "    - {name: BLOCK_NOTE_BLOCK_PLING, volume: 0.5, pitch: 1.25}", "    - {name: ENTITY_VILLAGER_NO, volume: loud}", ""));
        String second = runMain();
        // The second entry has no pitch and a bad volume, so both stay at 1.0.
        assertTrue(second.contains("sounds={REQUEST={0=[Main.CustomSound(name=BLOCK_NOTE_BLOCK_PLING, volume=0.5, pitch=1.25), "
                + "Main.CustomSound(name=ENTITY_VILLAGER_NO, volume=1.0, pitch=1.0)]}}"), second);
        // The warning path counts the list index, so the second entry in list 0 is reported as
        // 0.1.
        assertTrue(second.contains("[WARNING] sounds.REQUEST.0.1.volume: "), "a bad volume is reported and keeps its default: " + second);
    }
}
