/*
 * Tests the pieces the HUD builds on, without drawing. These are the sidecar line format, frame
 * lookup and click counting over a loaded sidecar, colour blending and the press animation,
 * rainbow colours, the CPS counter and the mouse dot. Only the lookup test touches files; it
 * empties the game directory and picks its sidecar by manual override.
 */
package com.dalviza.fkbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalviza.fkbridge.util.BridgeCpsCounter;
import com.dalviza.fkbridge.util.BridgeMouseTracker;
import com.dalviza.fkbridge.util.BridgeRainbowColor;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** The rules the features rest on: the line format, the frame lookup, colours, CPS and the mouse dot. */
class RulesTest {

    @Test
    void jsonLineRoundTripsAndTheParserToleratesOddLines() {
        // The booleans run w, a, s, d, space, sneak, sprint, lmb, rmb, as the assertions read
        // them; the tiny -1.0E-5 mouse value must survive exactly.
        KeystrokeFrame f = KeystrokeFrame.fromJsonLine(
                new KeystrokeFrame(42, true, false, false, true, true, false, true, false, true, -1.0E-5f, 12.5f).toJsonLine());
        assertEquals(42, f.tick);
        assertTrue(f.w && f.d && f.space && f.sprint && f.rmb);
        assertFalse(f.a || f.s || f.sneak || f.lmb);
        assertEquals(-1.0E-5f, f.mx);
        assertEquals(12.5f, f.my);

        // A malformed tick and a malformed mouse value fall back to 0, while the readable keys on
        // the same line are kept.
        KeystrokeFrame odd = KeystrokeFrame.fromJsonLine("{\"t\":1-2,\"sp\":true,\"s\":false,\"mx\":oops}");
        assertEquals(0, odd.tick);
        assertTrue(odd.space);
        assertFalse(odd.s || odd.w);
        assertEquals(0f, odd.mx);
    }

    @Test
    void framesAreFoundUpToTenTicksBackAndClicksCountOnRisingEdges() throws Exception {
        TestGame.cleanGameDir();
        // LMB over ticks 0 to 5, going down at ticks 0, 2 and 5.
        boolean[] lmb = {true, false, true, true, false, true};
        KeystrokeFrame[] frames = new KeystrokeFrame[lmb.length + 1];
        for (int t = 0; t < lmb.length; t++) {
            frames[t] = TestGame.frame(t, false, lmb[t]);
        }
        // A lone frame at tick 20 leaves a gap after tick 5.
        frames[lmb.length] = TestGame.frame(20, true, true);
        KeystrokeBridgeState.setManualOverride(TestGame.writeSidecar("recording-rules.fkbkeys.jsonl", frames));
        KeystrokePlaybackData.ensureLoadedForCurrentPlayback();

        // getFrameAtTick returns the latest frame at most ten ticks back: 15 finds tick 5, and 16
        // finds nothing because tick 5 is eleven back.
        assertEquals(20, KeystrokePlaybackData.getFrameAtTick(20).tick);
        assertEquals(5, KeystrokePlaybackData.getFrameAtTick(15).tick);
        assertNull(KeystrokePlaybackData.getFrameAtTick(16));
        // Held at the window's start is no click; a missing tick counts as released.
        assertEquals(2, KeystrokePlaybackData.countRisingEdges(5, true, 6));
        // With end 5 and a window of 6, ticks 0 to 5 are counted, so the rises at 2 and 5 give 2.
        // Here ticks 6 to 19 are missing and count as released, so the held tick 20 is one rise;
        // the false call finds none.
        assertEquals(1, KeystrokePlaybackData.countRisingEdges(20, true, 15));
        assertEquals(0, KeystrokePlaybackData.countRisingEdges(5, false, 6));
    }

    @Test
    void coloursBlendAndTheAnimationReachesItsTarget() {
        // Each ARGB channel is mixed linearly, so halfway from 00 to FF is 7F in all four; at 0
        // the first colour comes back unchanged.
        assertEquals(0x7F7F7F7F, BridgeAnimator.blendColor(0x00000000, 0xFFFFFFFF, 0.5f));
        assertEquals(0xAA123456, BridgeAnimator.blendColor(0xAA123456, 0xFF000000, 0f));
        float t = 0f;
        // Ten updates with delta 1 reach exactly 1, and ten more fall back to exactly 0, under the
        // key "rules".
        for (int frame = 0; frame < 10; frame++) {
            t = BridgeAnimator.update("rules", true, 1f);
        }
        assertEquals(1f, t);
        for (int frame = 0; frame < 10; frame++) {
            t = BridgeAnimator.update("rules", false, 1f);
        }
        assertEquals(0f, t);
    }

    @Test
    void rainbowColoursKeepAlphaAndTurnHalfAwayForTheOpposite() {
        int colour = BridgeRainbowColor.get(0x80, 1.0);
        int opposite = BridgeRainbowColor.getOpposite(0x40, 1.0);
        assertEquals(0x80, colour >>> 24);
        assertEquals(0x40, opposite >>> 24);
        float[] hsb = Color.RGBtoHSB(colour >> 16 & 0xFF, colour >> 8 & 0xFF, colour & 0xFF, null);
        float[] oppositeHsb = Color.RGBtoHSB(opposite >> 16 & 0xFF, opposite >> 8 & 0xFF, opposite & 0xFF, null);
        assertEquals(1f, hsb[1]);
        assertEquals(1f, hsb[2]);
        // Hue is a fraction of a turn, so the difference is wrapped into 0 to 1 before it is
        // compared with half a turn.
        float turn = oppositeHsb[0] - hsb[0];
        assertEquals(0.5f, turn - (float) Math.floor(turn), 0.01f);
    }

    @Test
    void clicksOlderThanASecondNoLongerCount() throws Exception {
        BridgeCpsCounter cps = new BridgeCpsCounter();
        cps.registerClick();
        cps.registerClick();
        assertEquals(2, cps.getCps());
        // After 1050 ms the first two clicks are over a second old, so getCps drops them.
        Thread.sleep(1050);
        cps.registerClick();
        assertEquals(1, cps.getCps());
    }

    @Test
    void mouseDotStaysInsideItsStripAndEasesBackToTheCentre() {
        // The huge move clamps the push to +1 in x and -1 in y.
        BridgeMouseTracker.onMouseMove(10_000f, -10_000f);
        for (int frame = 0; frame < 20; frame++) {
            // With a strip at 100, 50, size 20 by 10 and dot 3, halfX is 8.5 and halfY is 3.5. The
            // target is x 100 + 8.5 + 8.5 = 117 and y 50 + 3.5 - 3.5 = 50.
            BridgeMouseTracker.updateRenderPos(100, 50, 20, 10, 3, 1f);
            assertTrue(BridgeMouseTracker.getRenderX() >= 100 && BridgeMouseTracker.getRenderX() <= 117);
            assertTrue(BridgeMouseTracker.getRenderY() >= 50 && BridgeMouseTracker.getRenderY() <= 57);
        }
        // The first call places the dot straight at its target, since the strip is new, and later
        // calls keep it there.
        assertEquals(117, BridgeMouseTracker.getRenderX());
        assertEquals(50, BridgeMouseTracker.getRenderY());
        // Each tick keeps 0.7 of the push, so after 40 ticks it is nearly 0 and the dot rests near
        // the centre, 100 + 8.5 and 50 + 3.5.
        for (int frame = 0; frame < 40; frame++) {
            BridgeMouseTracker.tick(1f);
            BridgeMouseTracker.updateRenderPos(100, 50, 20, 10, 3, 1f);
        }
        assertEquals(108.5, BridgeMouseTracker.getRenderX(), 0.5);
        assertEquals(53.5, BridgeMouseTracker.getRenderY(), 0.5);
    }
}
