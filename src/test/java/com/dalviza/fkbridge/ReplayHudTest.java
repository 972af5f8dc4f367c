/*
 * Draws replay frames through the HUD callback and reads colours back from the game's last frame
 * at boxes placed by BridgeHudLayout. It checks that held keys show the pressed background and
 * others the normal one. Hiding the HUD or leaving the replay draws nothing there. For every
 * position, the layout keeps the whole block on the screen.
 */
package com.dalviza.fkbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalviza.fkbridge.config.BridgeHudConfig;
import com.dalviza.fkbridge.hud.BridgeHudLayout;

import example.GameExample;

import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A replay frame drawn through the HUD callback, and the layout it is drawn in. */
class ReplayHudTest {
    private static final BridgeHudConfig.ColorPreset COLOURS = BridgeHudConfig.ColorPreset.BEEHIVE;
    private static GameExample game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start(false);
        BridgeHudConfig cfg = BridgeHudConfig.get();
        cfg.applyPreset(COLOURS); // opaque colours, so a pixel shows exactly one of them
        cfg.pressAnimation = false;
    }

    @Test
    void replayFrameShowsHeldKeysPressedAndNothingWhenHiddenOrOutsideReplay() throws Exception {
        UUID uuid = UUID.randomUUID();
        // Ten frames, with W and LMB held from tick 5 on.
        TestGame.writeSidecar("recording-" + uuid + ".fkbkeys.jsonl",
                IntStream.range(0, 10).mapToObj(t -> TestGame.frame(t, t >= 5, t >= 5)).toArray(KeystrokeFrame[]::new));
        game.run("replay open " + uuid);
        // Seeking to tick 6 lands inside the held range.
        game.run("replay seek 6");
        game.run("tick 1");
        BridgeHudLayout lay = new BridgeHudLayout(BridgeHudConfig.get());
        assertEquals(COLOURS.keyPressedBackgroundColor, pixel(lay.col1, lay.rowW), "W held");
        assertEquals(COLOURS.keyPressedBackgroundColor, pixel(lay.stripLmbX, lay.rowMouse), "LMB held");
        assertEquals(COLOURS.keyBackgroundColor, pixel(lay.col0, lay.rowASD), "A not held");
        assertEquals(COLOURS.keyBackgroundColor, pixel(lay.stripRmbX, lay.rowMouse), "RMB not held");

        // While F1 hides the HUD the block is not drawn, so the pixel shows the sky.
        game.run("F1");
        game.run("tick 1");
        assertEquals(class_332.SKY, pixel(lay.col1, lay.rowW), "HUD hidden");
        game.run("F1");
        // F1 shows the HUD again, so only closing the replay hides the block next.
        game.run("replay close");
        game.run("tick 1");
        assertEquals(class_332.SKY, pixel(lay.col1, lay.rowW), "outside a replay");
    }

    @Test
    void layoutKeepsTheBlockOnTheScreenInEveryPosition() {
        BridgeHudConfig cfg = new BridgeHudConfig();
        // The largest scale with both custom percentages at 100 puts the CUSTOM block at the
        // bottom right, the hardest case to fit.
        cfg.hudScale = 3.0;
        cfg.customPositionXPercent = 100;
        cfg.customPositionYPercent = 100;
        int screenW = game.client.window.method_4486(), screenH = game.client.window.method_4502();
        for (BridgeHudConfig.CornerPosition position : BridgeHudConfig.CornerPosition.values()) {
            cfg.position = position;
            BridgeHudLayout lay = new BridgeHudLayout(cfg);
            assertTrue(lay.col0 >= 0 && lay.rowW >= 0, position + " top left");
            // The RMB strip's right edge and the mouse row's bottom are the far corner of the
            // block.
            assertTrue(lay.stripRmbX + lay.stripRmbW <= screenW && lay.rowMouse + lay.halfHeight <= screenH, position + " bottom right");
            // stripRmbW takes what is left of the width, so the mouse row ends exactly where the
            // third key column does.
            assertEquals(lay.col2 + lay.keySize, lay.stripRmbX + lay.stripRmbW, position + " rows as wide as the keys");
        }
        cfg.showSneakSprintRow = false;
        BridgeHudLayout withoutRow = new BridgeHudLayout(cfg);
        // Without the sneak and sprint row, the mouse row moves up into its place.
        assertEquals(withoutRow.rowSneakSprint, withoutRow.rowMouse);
    }

    /** The frame's colour at the top-left pixel of a box given in scaled coordinates. */
    private static int pixel(int x, int y) {
        // The window's scale factor converts scaled layout coordinates into frame pixels.
        int scale = (int) game.client.window.method_4495();
        return game.lastFrame.getRGB(x * scale, y * scale);
    }
}
