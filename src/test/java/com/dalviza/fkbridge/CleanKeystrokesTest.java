/*
 * Checks what happens when Clean Keystrokes is present. Opening a replay and ticking once copies
 * that mod's scale, position and colours into BridgeHudConfig before anything is drawn. The
 * bridge's style and position commands write back into KeystrokeConfig, and the GUI call opens its
 * config screen.
 */
package com.dalviza.fkbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.clean.keystrokes.display.config.KeystrokeConfig;
import com.dalviza.fkbridge.config.BridgeHudConfig;
import com.dalviza.fkbridge.hud.BridgeHud;
import com.dalviza.fkbridge.hud.BridgeHudLayout;

import example.GameExample;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** With Clean Keystrokes installed, its settings flow in before a frame and back on a save. */
class CleanKeystrokesTest {

    @Test
    void settingsFlowBothWaysAndItsScreenOpens() throws Exception {
        // The true argument starts the game with Clean Keystrokes installed; the other test
        // classes pass false.
        GameExample game = TestGame.start(true);
        KeystrokeConfig ck = KeystrokeConfig.get();
        UUID uuid = UUID.randomUUID();
        TestGame.writeSidecar("recording-" + uuid + ".fkbkeys.jsonl", TestGame.frame(0, false, false));
        game.run("replay open " + uuid);
        game.run("tick 1");
        BridgeHudConfig cfg = BridgeHudConfig.get();
        assertEquals(ck.hudScale, cfg.hudScale);
        assertEquals(BridgeHudConfig.CornerPosition.BOTTOM_LEFT, cfg.position);
        BridgeHudLayout lay = new BridgeHudLayout(cfg);
        // Frame pixels here are the scaled coordinates times two, unlike ReplayHudTest.pixel,
        // which reads the window's scale; col0, rowASD is the top-left pixel of the A box.
        assertEquals(ck.keyBackgroundColor, game.lastFrame.getRGB(lay.col0 * 2, lay.rowASD * 2), "drawn in its colours");

        TestGame.command(game, "fkbridge style beehive");
        TestGame.command(game, "fkbridge position top_right");
        // Switching the HUD and the tracker off stays in the bridge's settings, as the hudEnabled
        // check below expects.
        BridgeHud.setHudEnabled(false);
        BridgeHud.setMouseTrackerEnabled(false);
        assertEquals(BridgeHudConfig.ColorPreset.BEEHIVE.keyColor, ck.keyColor);
        assertEquals(KeystrokeConfig.Position.TOP_RIGHT, ck.position);
        assertTrue(ck.hudEnabled, "hudEnabled is the bridge's own");

        assertEquals("[Clean Keystrokes] config screen opened", TestGame.printedBy(BridgeHud::openCleanKeystrokesGui));
    }
}
