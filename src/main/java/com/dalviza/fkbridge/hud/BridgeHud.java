/*
 * Draws a keystroke overlay on the HUD while Flashback plays a replay, showing the keys and mouse
 * buttons stored in the replay's recorded keystroke frames. register() hooks onHudRender into the
 * Fabric HUD render callback. Each render reads the frame for the current replay tick, animates
 * and colours each key through the resolve helpers, and draws it through BridgeHudRenderer at
 * positions from BridgeHudLayout. Static state persists between renders: the last tick fed to the
 * mouse tracker and to the click counters, so a tick is processed once however many frames render
 * while it is current. Setters write straight to BridgeHudConfig and save it immediately.
 */
package com.dalviza.fkbridge.hud;

import com.dalviza.fkbridge.BridgeAnimator;
import com.dalviza.fkbridge.FlashbackKeystrokesBridge;
import com.dalviza.fkbridge.KeystrokeFrame;
import com.dalviza.fkbridge.KeystrokePlaybackData;
import com.dalviza.fkbridge.config.BridgeHudConfig;
import com.dalviza.fkbridge.util.BridgeCpsCounter;
import com.dalviza.fkbridge.util.BridgeMouseTracker;
import com.dalviza.fkbridge.util.BridgeRainbowColor;
import com.moulberry.flashback.Flashback;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

public class BridgeHud {

    /**
     * The two live counters are fed only through registerLiveLmbClick and registerLiveRmbClick;
     * onHudRender reads only the playback counters.
     */
    private static final BridgeCpsCounter liveLmbCps     = new BridgeCpsCounter();
    private static final BridgeCpsCounter liveRmbCps     = new BridgeCpsCounter();
    private static final BridgeCpsCounter playbackLmbCps = new BridgeCpsCounter();
    private static final BridgeCpsCounter playbackRmbCps = new BridgeCpsCounter();

    /**
     * Integer.MIN_VALUE means no tick has been processed yet. Both fields start there and are
     * compared against the replay tick on each render.
     */
    private static int lastFedPlaybackTick = Integer.MIN_VALUE;
    private static int lastFedCpsTick      = Integer.MIN_VALUE;

    public static void registerLiveLmbClick() { liveLmbCps.registerClick(); }
    public static void registerLiveRmbClick() { liveRmbCps.registerClick(); }

    public static boolean isHudEnabled() { return BridgeHudConfig.get().hudEnabled; }
    public static void setHudEnabled(boolean v) { var c = BridgeHudConfig.get(); c.hudEnabled = v; c.save(); }

    public static boolean isSneakSprintRowEnabled() { return BridgeHudConfig.get().showSneakSprintRow; }
    public static void setSneakSprintRowEnabled(boolean v) { var c = BridgeHudConfig.get(); c.showSneakSprintRow = v; c.save(); }

    public static boolean isAnimationEnabled() { return BridgeHudConfig.get().pressAnimation; }
    public static void setAnimationEnabled(boolean v) { var c = BridgeHudConfig.get(); c.pressAnimation = v; c.save(); }

    /**
     * Reports true if any one of the four rainbow flags is set, so a single flag enabled elsewhere
     * counts as rainbow mode.
     */
    public static boolean isRainbowMode() {
        var c = BridgeHudConfig.get();
        return c.rainbowKeyNormal || c.rainbowKeyPressed || c.rainbowBackgroundNormal || c.rainbowBackgroundPressed;
    }

    /**
     * Sets all four flags together. Enabling also switches the preset to CUSTOM; disabling leaves
     * the preset as it is. The two text-shadow rainbow flags are not touched.
     */
    public static void setRainbowMode(boolean v) {
        var c = BridgeHudConfig.get();
        c.rainbowKeyNormal = v;
        c.rainbowKeyPressed = v;
        c.rainbowBackgroundNormal = v;
        c.rainbowBackgroundPressed = v;
        if (v) {
            c.colorPreset = BridgeHudConfig.ColorPreset.CUSTOM;
        }
        c.save();
    }

    public static boolean isMouseTrackerEnabled() { return BridgeHudConfig.get().mouseTrackerEnabled; }
    public static void setMouseTrackerEnabled(boolean v) { var c = BridgeHudConfig.get(); c.mouseTrackerEnabled = v; c.save(); }

    public static double getHudScale() { return BridgeHudConfig.get().hudScale; }
    /**
     * Clamped to 0.5..3.0 before saving, so 5.0 is stored as 3.0 and 0.1 as 0.5.
     */
    public static void setHudScale(double v) { var c = BridgeHudConfig.get(); c.hudScale = Math.max(0.5, Math.min(3.0, v)); c.save(); }

    public static double getPositionXPercent() { return BridgeHudConfig.get().customPositionXPercent; }
    public static double getPositionYPercent() { return BridgeHudConfig.get().customPositionYPercent; }
    /**
     * Always switches the corner position to CUSTOM. Each percentage is clamped to 0..100, so (-5,
     * 140) is stored as (0, 100).
     */
    public static void setCustomPosition(double x, double y) {
        var c = BridgeHudConfig.get();
        c.position = BridgeHudConfig.CornerPosition.CUSTOM;
        c.customPositionXPercent = Math.max(0, Math.min(100, x));
        c.customPositionYPercent = Math.max(0, Math.min(100, y));
        c.save();
    }

    /**
     * Looks up the other mod by reflection. When getInstance returns null, openConfigScreen is
     * invoked with a null receiver, which only works if it is static. Any exception from the
     * reflective path falls back to passing "keystrokes" to field_1724.field_3944.method_45730;
     * only a failure in that fallback is logged.
     */
    public static void openCleanKeystrokesGui() {
        try {
            Class<?> keystrokesMod = Class.forName("com.clean.keystrokes.Keystrokes");
            Object instance = keystrokesMod.getMethod("getInstance").invoke(null);
            if (instance == null) { keystrokesMod.getMethod("openConfigScreen").invoke(null); return; }
            keystrokesMod.getMethod("openConfigScreen").invoke(instance);
        } catch (Exception e1) {
            try {
                var mc = class_310.method_1551();
                if (mc.field_1724 != null) mc.field_1724.field_3944.method_45730("keystrokes");
            } catch (Exception e2) {
                FlashbackKeystrokesBridge.LOGGER.error("Failed to open Clean Keystrokes GUI", e2);
            }
        }
    }

    /**
     * Each call adds another listener, so calling it more than once would draw the overlay and
     * step the animators more than once per frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(BridgeHud::onHudRender);
    }

    /**
     * The early returns run in order: no field_1724, field_1842 set, not in a replay, HUD
     * disabled, then no keystroke data. Config sync runs before the config is read, and data
     * loading runs before hasData is checked.
     */
    private static void onHudRender(class_332 ctx, class_9779 tickCounter) {
        var client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (client.field_1690.field_1842) return;
        if (!Flashback.isInReplay()) return;

        BridgeHudConfig.syncWithCleanKeystrokes();
        BridgeHudConfig cfg = BridgeHudConfig.get();
        if (!cfg.hudEnabled) return;

        KeystrokePlaybackData.ensureLoadedForCurrentPlayback();
        if (!KeystrokePlaybackData.hasData()) return;

        // With no replay server the tick falls back to 0, so the first frame's data is shown.
        int playbackTick = Flashback.getReplayServer() != null
                ? Flashback.getReplayServer().getReplayTick() : 0;
        KeystrokeFrame frame = KeystrokePlaybackData.getFrameAtTick(playbackTick);
        // A tick with no recorded frame draws every key released and feeds zero mouse movement.
        KeyState state = frame == null ? KeyState.empty() : KeyState.fromFrame(frame);

        var lay = new BridgeHudLayout(cfg);
        float delta = tickCounter.method_60638();
        boolean anim = cfg.pressAnimation;
        // Rainbow colours are computed once per render and shared by all keys. The alpha argument
        // is the top byte of the configured colour, e.g. 0x80FFFFFF gives 0x80 (128). A disabled
        // flag yields 0, which the resolve helpers never use because they check the same flag.
        int rainbowFgIdle = cfg.rainbowKeyNormal ? BridgeRainbowColor.get(cfg.keyColor >>> 24 & 0xFF, cfg.rainbowSpeed) : 0;
        int rainbowFgPressed = cfg.rainbowKeyPressed ? BridgeRainbowColor.getOpposite(cfg.keyPressedColor >>> 24 & 0xFF, cfg.rainbowSpeed) : 0;
        int rainbowBgIdle = cfg.rainbowBackgroundNormal ? BridgeRainbowColor.getOpposite(cfg.keyBackgroundColor >>> 24 & 0xFF, cfg.rainbowSpeed) : 0;
        int rainbowBgPressed = cfg.rainbowBackgroundPressed ? BridgeRainbowColor.get(cfg.keyPressedBackgroundColor >>> 24 & 0xFF, cfg.rainbowSpeed) : 0;
        int rainbowShadowIdle = cfg.rainbowKeyTextShadow ? BridgeRainbowColor.getShifted(cfg.keyTextShadowColor >>> 24 & 0xFF, 0.25f, cfg.rainbowSpeed) : 0;
        int rainbowShadowPressed = cfg.rainbowKeyPressedTextShadow ? BridgeRainbowColor.getShifted(cfg.keyPressedTextShadowColor >>> 24 & 0xFF, 0.75f, cfg.rainbowSpeed) : 0;

        if (cfg.mouseTrackerEnabled) {
            // The recorded mouse delta is fed only when the tick changes, so a paused replay does
            // not add the same movement again on every rendered frame. The tracker is still ticked
            // and positioned every frame with the partial-tick delta.
            if (playbackTick != lastFedPlaybackTick) {
                BridgeMouseTracker.onMouseMove(state.mx(), state.my());
                lastFedPlaybackTick = playbackTick;
            }
            BridgeMouseTracker.tick(delta);
            BridgeMouseTracker.updateRenderPos(lay.stripCenterX, lay.rowMouse, lay.stripCenterW, lay.halfHeight, lay.dotSize, delta);
        }

        drawKey(ctx, cfg, lay.col1, lay.rowW, lay.keySize, lay.keySize, "W", BridgeHudTextures.KEY_W, "W", state.w, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);
        drawKey(ctx, cfg, lay.col0, lay.rowASD, lay.keySize, lay.keySize, "A", BridgeHudTextures.KEY_A, "A", state.a, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);
        drawKey(ctx, cfg, lay.col1, lay.rowASD, lay.keySize, lay.keySize, "S", BridgeHudTextures.KEY_S, "S", state.s, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);
        drawKey(ctx, cfg, lay.col2, lay.rowASD, lay.keySize, lay.keySize, "D", BridgeHudTextures.KEY_D, "D", state.d, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);
        drawKey(ctx, cfg, lay.spaceX, lay.rowSpace, lay.spaceW, lay.halfHeight, "—", BridgeHudTextures.KEY_SPACE, "SPACE", state.space, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);

        if (cfg.showSneakSprintRow) {
            drawKey(ctx, cfg, lay.sneakX, lay.rowSneakSprint, lay.sneakW, lay.halfHeight, "SNK", BridgeHudTextures.KEY_SNK, "SNK", state.sneak, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);
            drawKey(ctx, cfg, lay.sprintX, lay.rowSneakSprint, lay.sprintW, lay.halfHeight, "SPR", BridgeHudTextures.KEY_SPR, "SPR", state.sprint, anim, delta, rainbowFgIdle, rainbowFgPressed, rainbowBgIdle, rainbowBgPressed, rainbowShadowIdle, rainbowShadowPressed);
        }

        // Without animation the blend factor snaps to 0 or 1. With it, BridgeAnimator keeps a
        // separate value under each key string.
        float lmbT = anim ? BridgeAnimator.update("LMB", state.lmb, delta) : (state.lmb ? 1f : 0f);
        float rmbT = anim ? BridgeAnimator.update("RMB", state.rmb, delta) : (state.rmb ? 1f : 0f);

        // Count click edges between the last processed tick and now; a seek backwards or a big jump resets the feed.
        if (lastFedCpsTick == Integer.MIN_VALUE || playbackTick < lastFedCpsTick || playbackTick - lastFedCpsTick > 100) {
            lastFedCpsTick = playbackTick;
        } else if (playbackTick > lastFedCpsTick) {
            // Each tick is compared with the one before to find release-to-press edges. Moving
            // from tick 40 to 43 checks pairs (40,41), (41,42) and (42,43). A jump from 40 to 200
            // exceeds 100 and takes the reset branch above, counting nothing.
            for (int t = lastFedCpsTick + 1; t <= playbackTick; t++) {
                KeystrokeFrame f     = KeystrokePlaybackData.getFrameAtTick(t);
                KeystrokeFrame fPrev = KeystrokePlaybackData.getFrameAtTick(t - 1);
                // If either frame of a pair is missing, that pair yields no click.
                if (f == null || fPrev == null) continue;
                if (!fPrev.lmb && f.lmb) playbackLmbCps.registerClick();
                if (!fPrev.rmb && f.rmb) playbackRmbCps.registerClick();
            }
            lastFedCpsTick = playbackTick;
        }

        int lmbCpsValue = playbackLmbCps.getCps();
        int rmbCpsValue = playbackRmbCps.getCps();

        BridgeHudRenderer.drawTexture(ctx, BridgeHudTextures.KEY_LMB, lay.stripLmbX, lay.rowMouse, lay.stripLmbW, lay.halfHeight, resolveBg(cfg, lmbT, rainbowBgIdle, rainbowBgPressed));
        BridgeHudRenderer.drawCenteredNumber(ctx, lmbCpsValue, lay.stripLmbX, lay.rowMouse, lay.stripLmbW, lay.halfHeight, resolveFg(cfg, lmbT, rainbowFgIdle, rainbowFgPressed), resolveTextShadow(cfg, lmbT), resolveTextShadowColor(cfg, lmbT, rainbowShadowIdle, rainbowShadowPressed), resolveTextShadowUsesCustomColor(cfg, lmbT), lay.scale);

        // The centre strip always uses the idle background and never blends toward the pressed
        // colour.
        BridgeHudRenderer.drawTexture(ctx, BridgeHudTextures.KEY_MOUSE_CENTER, lay.stripCenterX, lay.rowMouse, lay.stripCenterW, lay.halfHeight, resolveIdleBg(cfg, rainbowBgIdle));
        // The dot passes t = 0, so it always takes the idle shadow settings.
        if (cfg.mouseTrackerEnabled) BridgeHudRenderer.drawDotWithTrail(ctx, lay.dotSize, resolveIdleFg(cfg, rainbowFgIdle), resolveTextShadow(cfg, 0f), resolveTextShadowColor(cfg, 0f, rainbowShadowIdle, rainbowShadowPressed), resolveTextShadowUsesCustomColor(cfg, 0f));

        BridgeHudRenderer.drawTexture(ctx, BridgeHudTextures.KEY_RMB, lay.stripRmbX, lay.rowMouse, lay.stripRmbW, lay.halfHeight, resolveBg(cfg, rmbT, rainbowBgIdle, rainbowBgPressed));
        BridgeHudRenderer.drawCenteredNumber(ctx, rmbCpsValue, lay.stripRmbX, lay.rowMouse, lay.stripRmbW, lay.halfHeight, resolveFg(cfg, rmbT, rainbowFgIdle, rainbowFgPressed), resolveTextShadow(cfg, rmbT), resolveTextShadowColor(cfg, rmbT, rainbowShadowIdle, rainbowShadowPressed), resolveTextShadowUsesCustomColor(cfg, rmbT), lay.scale);
    }

    /**
     * animKey is separate from label because the animator is keyed by name. The space bar shows
     * "—" but animates under "SPACE". The scale passed here is cfg.hudScale, while the CPS numbers
     * use lay.scale.
     */
    private static void drawKey(class_332 ctx, BridgeHudConfig cfg,
                                int x, int y, int w, int h,
                                String label, class_2960 tex, String animKey,
                                boolean pressed, boolean anim, float delta,
                                int rainbowFgIdle, int rainbowFgPressed, int rainbowBgIdle, int rainbowBgPressed,
                                int rainbowShadowIdle, int rainbowShadowPressed) {
        float t   = anim ? BridgeAnimator.update(animKey, pressed, delta) : (pressed ? 1f : 0f);
        int   bg  = resolveBg(cfg, t, rainbowBgIdle, rainbowBgPressed);
        int   fg  = resolveFg(cfg, t, rainbowFgIdle, rainbowFgPressed);
        BridgeHudRenderer.drawLabelKey(ctx, x, y, w, h, label, tex, bg, fg, resolveTextShadow(cfg, t), resolveTextShadowColor(cfg, t, rainbowShadowIdle, rainbowShadowPressed), resolveTextShadowUsesCustomColor(cfg, t), cfg.hudScale);
    }

    /**
     * Blends from the idle colour to the pressed colour by t. Each end is replaced by its rainbow
     * colour independently, so a rainbow idle colour can blend into a fixed pressed one.
     */
    private static int resolveFg(BridgeHudConfig cfg, float t, int rainbowIdle, int rainbowPressed) {
        int idleColor = cfg.rainbowKeyNormal ? rainbowIdle : cfg.keyColor;
        int pressedColor = cfg.rainbowKeyPressed ? rainbowPressed : cfg.keyPressedColor;
        return BridgeAnimator.blendColor(idleColor, pressedColor, t);
    }

    private static int resolveBg(BridgeHudConfig cfg, float t, int rainbowIdle, int rainbowPressed) {
        int idleColor = cfg.rainbowBackgroundNormal ? rainbowIdle : cfg.keyBackgroundColor;
        int pressedColor = cfg.rainbowBackgroundPressed ? rainbowPressed : cfg.keyPressedBackgroundColor;
        return BridgeAnimator.blendColor(idleColor, pressedColor, t);
    }

    private static int resolveIdleFg(BridgeHudConfig cfg, int rainbowIdle) {
        return cfg.rainbowKeyNormal ? rainbowIdle : cfg.keyColor;
    }

    private static int resolveIdleBg(BridgeHudConfig cfg, int rainbowIdle) {
        return cfg.rainbowBackgroundNormal ? rainbowIdle : cfg.keyBackgroundColor;
    }

    /**
     * The shadow flag does not blend; it switches at the halfway point. t = 0.4 uses the idle
     * setting and t = 0.5 uses the pressed one.
     */
    private static boolean resolveTextShadow(BridgeHudConfig cfg, float t) {
        return t >= 0.5f ? cfg.keyPressedTextShadow : cfg.keyTextShadow;
    }

    /**
     * Unlike the on/off flag, the shadow colour blends smoothly by t, the same way as the
     * foreground.
     */
    private static int resolveTextShadowColor(BridgeHudConfig cfg, float t, int rainbowIdle, int rainbowPressed) {
        int idleColor = cfg.rainbowKeyTextShadow ? rainbowIdle : cfg.keyTextShadowColor;
        int pressedColor = cfg.rainbowKeyPressedTextShadow ? rainbowPressed : cfg.keyPressedTextShadowColor;
        return BridgeAnimator.blendColor(idleColor, pressedColor, t);
    }

    private static boolean resolveTextShadowUsesCustomColor(BridgeHudConfig cfg, float t) {
        // A custom shadow colour is used when the global option is on, or when the rainbow flag
        // for the half selected by t is on.
        return cfg.useCustomTextShadowColor || (t >= 0.5f ? cfg.rainbowKeyPressedTextShadow : cfg.rainbowKeyTextShadow);
    }

    /**
     * One snapshot of key, button and mouse-delta state. mx and my are movement amounts, not
     * positions.
     */
    private record KeyState(boolean w, boolean a, boolean s, boolean d,
                             boolean space, boolean sneak, boolean sprint,
                             boolean lmb, boolean rmb,
                             float mx, float my) {

        /**
         * Used when no frame exists for the tick: everything released, no movement.
         */
        static KeyState empty() {
            return new KeyState(false, false, false, false, false, false, false, false, false, 0f, 0f);
        }

        static KeyState fromFrame(KeystrokeFrame f) {
            return new KeyState(f.w, f.a, f.s, f.d, f.space, f.sneak, f.sprint, f.lmb, f.rmb, f.mx, f.my);
        }

        /**
         * NaN marks that no cursor position has been read yet. These values are shared across
         * calls and updated by each readLive.
         */
        private static double lastLiveMouseX = Double.NaN, lastLiveMouseY = Double.NaN;

        /**
         * Mouse buttons come from GLFW on the window handle. Movement is the cursor position minus
         * the previous call's position, so the first call reports (0, 0). For example, cursor
         * positions 100 then 112 give mx = 12.
         */
        static KeyState readLive(class_310 client) {
            long win = client.method_22683().method_4490();
            boolean lmb = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT)  == GLFW.GLFW_PRESS;
            boolean rmb = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
            // GLFW writes the cursor coordinates into these one-element arrays.
            double[] xBuf = new double[1], yBuf = new double[1];
            GLFW.glfwGetCursorPos(win, xBuf, yBuf);
            float mx = 0f, my = 0f;
            if (!Double.isNaN(lastLiveMouseX)) {
                mx = (float)(xBuf[0] - lastLiveMouseX);
                my = (float)(yBuf[0] - lastLiveMouseY);
            }
            lastLiveMouseX = xBuf[0];
            lastLiveMouseY = yBuf[0];
            return new KeyState(
                    client.field_1690.field_1894.method_1434(),
                    client.field_1690.field_1913.method_1434(),
                    client.field_1690.field_1881.method_1434(),
                    client.field_1690.field_1849.method_1434(),
                    client.field_1690.field_1903.method_1434(),
                    client.field_1690.field_1832.method_1434(),
                    client.field_1690.field_1867.method_1434(),
                    lmb, rmb, mx, my);
        }
    }
}
