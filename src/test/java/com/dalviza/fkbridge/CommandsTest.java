/*
 * Runs the /fkbridge commands through the game's dispatcher and checks both what they print and
 * what they change. One test writes three sidecar files with set modification times and follows
 * which one is used as replays open: first a file picked with use, then the file named after the
 * replay's UUID, then the newest file. The other test changes style, scale and position, reads the
 * saved settings file, and checks that bad arguments are refused without that file changing. Both
 * tests share one game started for the class.
 */
package com.dalviza.fkbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalviza.fkbridge.config.BridgeHudConfig;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.GameExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /fkbridge commands through the dispatcher that the mod's registration fills. */
class CommandsTest {
    private static GameExample game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start(false);
    }

    @Test
    void listUseAutoAndStatusChooseTheSidecarInOrder() throws Exception {
        UUID uuid = UUID.randomUUID();
        // This file carries the replay's UUID, which the auto choice looks for.
        String own = "recording-" + uuid + ".fkbkeys.jsonl";
        long now = System.currentTimeMillis();
        for (String name : List.of(own, "recording-older.fkbkeys.jsonl", "recording-newest.fkbkeys.jsonl")) {
            Path file = TestGame.writeSidecar(name, TestGame.frame(0, true, false));
            // Each file gets a time 10 s earlier than the one before: own at start minus 10 s,
            // older at minus 20 s, newest at minus 30 s, leaving now at minus 30 s.
            Files.setLastModifiedTime(file, FileTime.fromMillis(now -= 10_000));
        }
        // Because now is already 30 s before the start, newest ends up 30 s after it, which puts
        // it first in the list.
        Files.setLastModifiedTime(TestGame.sidecarDir().resolve("recording-newest.fkbkeys.jsonl"), FileTime.fromMillis(now + 60_000));

        // The list is sorted newest first and numbered from 1, and those numbers are what use
        // takes.
        assertEquals(List.of("Daftar rekaman keystroke (terbaru di atas):", "1. recording-newest.fkbkeys.jsonl",
                "2. " + own, "3. recording-older.fkbkeys.jsonl", "Pakai /fkbridge use <nomor> untuk memilih manual."),
                TestGame.command(game, "fkbridge list"));
        // Only three files are listed, so 4 gives a printed error, while 0 throws
        // CommandSyntaxException instead of printing.
        assertEquals(List.of("error: Nomor tidak valid. Jalankan /fkbridge list dulu."), TestGame.command(game, "fkbridge use 4"));
        assertThrows(CommandSyntaxException.class, () -> TestGame.command(game, "fkbridge use 0"));

        // The chosen file first, then the replay's UUID, then the newest.
        TestGame.command(game, "fkbridge use 3");
        // The opened replay matches own, yet the manual choice of entry 3 still wins once the tick
        // has run.
        game.run("replay open " + uuid);
        game.run("tick 1");
        assertEquals(List.of("Sedang memakai: recording-older.fkbkeys.jsonl"), TestGame.command(game, "fkbridge status"));
        TestGame.command(game, "fkbridge auto");
        game.run("tick 1");
        // The auto command drops the manual choice, so after the next tick the file named after
        // the replay's UUID is used.
        assertEquals(List.of("Sedang memakai: " + own), TestGame.command(game, "fkbridge status"));
        game.run("replay open " + UUID.randomUUID());
        game.run("tick 1");
        // A replay with no matching file falls back to the most recently modified one.
        assertEquals(List.of("Sedang memakai: recording-newest.fkbkeys.jsonl"), TestGame.command(game, "fkbridge status"));
    }

    @Test
    void styleScaleAndPositionChangeAndSaveTheSettingsOrAreRefused() throws Exception {
        // The stylelist command prints one line per preset as "- id (display name)" and leaves the
        // custom preset out.
        assertTrue(TestGame.command(game, "fkbridge stylelist").contains("- mint_cream (Mint & Cream)"));
        assertTrue(TestGame.command(game, "fkbridge stylelist").stream().noneMatch(line -> line.contains("custom")));
        TestGame.command(game, "fkbridge style beehive");
        TestGame.command(game, "fkbridge scale 1.5");
        TestGame.command(game, "fkbridge position top-left");
        BridgeHudConfig cfg = BridgeHudConfig.get();
        assertEquals(BridgeHudConfig.ColorPreset.BEEHIVE, cfg.colorPreset);
        assertEquals(BridgeHudConfig.ColorPreset.BEEHIVE.keyColor, cfg.keyColor);
        assertEquals(1.5, cfg.hudScale);
        assertEquals(BridgeHudConfig.CornerPosition.TOP_LEFT, cfg.position);
        String saved = Files.readString(BridgeHudConfig.getPath());
        // The file stores the preset and position by enum name and the scale as a number.
        assertTrue(saved.contains("\"colorPreset\": \"BEEHIVE\"") && saved.contains("\"hudScale\": 1.5")
                && saved.contains("\"position\": \"TOP_LEFT\""), saved);

        assertTrue(TestGame.command(game, "fkbridge style nope").get(0).startsWith("error: Preset 'nope' tidak dikenal."));
        assertTrue(TestGame.command(game, "fkbridge style custom").get(0).startsWith("error: "));
        // A scale of 5 is refused as a syntax error here, while the public setter in ConfigTest
        // clamps the same value to 3.0.
        assertThrows(CommandSyntaxException.class, () -> TestGame.command(game, "fkbridge scale 5"));
        assertTrue(TestGame.command(game, "fkbridge position middle").get(0).startsWith("error: Posisi tidak dikenal."));
        // None of the refused commands rewrote the settings file; its text matches the copy read
        // before them.
        assertEquals(saved, Files.readString(BridgeHudConfig.getPath()));
    }
}
