/*
 * Holds the identifiers of the HUD key textures, one each for W, A, S, D, space, KEY_SNK, KEY_SPR
 * and the three mouse boxes. BridgeHudRenderer.drawTexture stretches them over boxes. Each
 * identifier is built once, when the class loads.
 */
package com.dalviza.fkbridge.hud;

import com.dalviza.fkbridge.FlashbackKeystrokesBridge;

import net.minecraft.class_2960;

/** Tekstur tombol HUD, di assets/flashback-keystrokes-bridge/textures/hud/ dalam jar mod. */
public final class BridgeHudTextures {

    public static final class_2960 KEY_W = texture("key_w");
    public static final class_2960 KEY_A = texture("key_a");
    public static final class_2960 KEY_S = texture("key_s");
    public static final class_2960 KEY_D = texture("key_d");
    public static final class_2960 KEY_SPACE = texture("key_space");
    public static final class_2960 KEY_SNK = texture("key_snk");
    public static final class_2960 KEY_SPR = texture("key_spr");
    public static final class_2960 KEY_LMB = texture("key_lmb");
    public static final class_2960 KEY_MOUSE_CENTER = texture("key_mouse_center");
    public static final class_2960 KEY_RMB = texture("key_rmb");

    private BridgeHudTextures() {
    }

    /**
     * Builds an identifier with the mod id as namespace and a PNG path under textures/hud/, so
     * "key_w" becomes textures/hud/key_w.png.
     */
    private static class_2960 texture(String name) {
        return class_2960.method_60655(FlashbackKeystrokesBridge.MOD_ID, "textures/hud/" + name + ".png");
    }
}
