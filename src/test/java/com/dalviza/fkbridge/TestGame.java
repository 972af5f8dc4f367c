package com.dalviza.fkbridge;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.moulberry.flashback.Flashback;

import example.GameExample;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

/** Test helpers: a clean game directory, the example started in it, commands and sidecars. */
final class TestGame {
    private TestGame() {
    }

    /** Empties the game directory (each test class runs in a JVM of its own). */
    static void cleanGameDir() throws IOException {
        Path dir = FabricLoader.getInstance().getGameDir();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts every path after the paths inside it, so each directory is
                // already empty when it is deleted; the game directory itself goes too.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
        // The config directory must exist again, since KeystrokeConfig.save writes its file there
        // without creating directories.
        Files.createDirectories(FabricLoader.getInstance().getConfigDir());
    }

    /** The example, as a player starts it, in a clean game directory. */
    static GameExample start(boolean cleanKeystrokes) throws Exception {
        // Cleaned first, because the constructor starts the mods.
        cleanGameDir();
        return new GameExample(cleanKeystrokes);
    }

    /** Runs a chat command through the client dispatcher; returns its chat lines, errors marked. */
    static List<String> command(GameExample game, String command) throws CommandSyntaxException {
        List<String> chat = new ArrayList<>();
        // A line that fails to parse throws out of here instead of becoming an error line; only
        // sendError from a running command is marked.
        game.dispatcher.execute(command, new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                chat.add(message.getString());
            }

            @Override
            public void sendError(class_2561 message) {
                chat.add("error: " + message.getString());
            }
        });
        return chat;
    }

    /** What a call prints to standard output, stripped. */
    static String printedBy(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call.run();
        } finally {
            // Restored in finally, so a call that throws leaves standard output as it was.
            System.setOut(out);
        }
        return printed.toString().strip();
    }

    static Path sidecarDir() {
        return Flashback.getDataDirectory().resolve("keystrokes-bridge");
    }

    /** A sidecar in the recorder's format. */
    static Path writeSidecar(String name, KeystrokeFrame... frames) throws IOException {
        Files.createDirectories(sidecarDir());
        List<String> lines = Stream.of(frames).map(KeystrokeFrame::toJsonLine).toList();
        // Each call replaces any earlier file of that name.
        return Files.write(sidecarDir().resolve(name), lines, StandardCharsets.UTF_8);
    }

    static KeystrokeFrame frame(int tick, boolean w, boolean lmb) {
        return new KeystrokeFrame(tick, w, false, false, false, false, false, false, lmb, false, 0f, 0f);
    }
}
