/*
 * Checks that starting the game runs the mod's entry point, which registers one tick listener, one
 * HUD callback and the fkbridge command. A recording writes one JSON line per tick to a sidecar
 * file named after the recording's UUID. Without Clean Keystrokes, the GUI call falls back to
 * sending the /keystrokes chat command.
 */
package com.dalviza.fkbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dalviza.fkbridge.hud.BridgeHud;

import example.GameExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The entry point of fabric.mod.json registers the mod; a recording writes its keys. */
class LoadAndRecordTest {
    private static GameExample game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start(false);
    }

    @Test
    void entryPointRegistersTickHudAndCommands() {
        // Exactly one listener each, so the entry point registers once.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listenerCount());
        assertEquals(1, HudRenderCallback.EVENT.listenerCount());
        assertEquals(1, ClientCommandRegistrationCallback.EVENT.listenerCount());
        assertNotNull(game.dispatcher.getRoot().getChild("fkbridge"));
    }

    @Test
    void recordingWritesHeldKeyButtonAndMovementOnTheirTicks() throws Exception {
        // W and LMB go down before tick 0 and up after tick 2, and the move falls at tick 2. So
        // frames 0 to 2 hold both keys, and only frame 2 has mx 30 and my -10.
        UUID first = record("down W", "down lmb", "tick 2", "move 30 -10", "tick 1", "up W", "up lmb", "tick 1");
        List<KeystrokeFrame> frames = Files.readAllLines(TestGame.sidecarDir().resolve("recording-" + first + ".fkbkeys.jsonl"))
                .stream().map(KeystrokeFrame::fromJsonLine).toList();
        // The ticks are 2 + 1 + 1 = 4; the tick after record stop writes no line.
        assertEquals(4, frames.size());
        for (int t = 0; t < 4; t++) {
            KeystrokeFrame f = frames.get(t);
            assertEquals(t, f.tick);
            assertEquals(t < 3, f.w, "W at tick " + t);
            assertEquals(t < 3, f.lmb, "LMB at tick " + t);
            assertEquals(t == 2 ? 30f : 0f, f.mx, "mx at tick " + t);
            assertEquals(t == 2 ? -10f : 0f, f.my, "my at tick " + t);
        }

        // A second recording of two ticks gets a fresh UUID and a file of two lines.
        UUID second = record("tick 2");
        assertNotEquals(first, second);
        assertEquals(2, Files.readAllLines(TestGame.sidecarDir().resolve("recording-" + second + ".fkbkeys.jsonl")).size());
    }

    @Test
    void withoutCleanKeystrokesTheGuiFallsBackToTheChatCommand() {
        assertEquals("[server] /keystrokes", TestGame.printedBy(BridgeHud::openCleanKeystrokesGui));
    }

    /**
     * Starts a recording, runs the given steps, stops it and ticks once more, then returns the
     * UUID the game gave the recording.
     */
    private static UUID record(String... lines) throws Exception {
        game.run("record start");
        for (String line : lines) {
            game.run(line);
        }
        game.run("record stop");
        game.run("tick 1");
        return game.lastRecording.replayIdentifier;
    }
}
