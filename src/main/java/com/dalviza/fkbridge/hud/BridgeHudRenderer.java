package com.dalviza.fkbridge.hud;

import com.dalviza.fkbridge.util.BridgeMouseTracker;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/** Menggambar bagian-bagian HUD keystroke lewat DrawContext game. */
public final class BridgeHudRenderer {

    private BridgeHudRenderer() {
    }

    /** Tekstur direntang menutupi kotak, diwarnai dengan argb. */
    public static void drawTexture(class_332 ctx, class_2960 texture, int x, int y, int w, int h, int argb) {
        // Each channel becomes 0..1. Alpha uses >>> so that a colour like 0x80FF0000 gives about
        // 0.5 alpha, not a negative value.
        ctx.method_51422((argb >> 16 & 0xFF) / 255f, (argb >> 8 & 0xFF) / 255f, (argb & 0xFF) / 255f, (argb >>> 24) / 255f);
        ctx.method_25290(texture, x, y, 0f, 0f, w, h, w, h);
        // The shader colour tints everything drawn after it, so it is reset at once.
        ctx.method_51422(1f, 1f, 1f, 1f);
    }

    public static void drawLabelKey(class_332 ctx, int x, int y, int w, int h, String label, class_2960 texture,
                                    int bg, int fg, boolean shadow, int shadowColor, boolean customShadowColor,
                                    double scale) {
        // The background goes first, so the label lands on top of it.
        drawTexture(ctx, texture, x, y, w, h, bg);
        drawCenteredText(ctx, label, x, y, w, h, fg, shadow, shadowColor, customShadowColor, scale);
    }

    public static void drawCenteredNumber(class_332 ctx, int number, int x, int y, int w, int h, int fg,
                                          boolean shadow, int shadowColor, boolean customShadowColor, double scale) {
        drawCenteredText(ctx, String.valueOf(number), x, y, w, h, fg, shadow, shadowColor, customShadowColor, scale);
    }

    /** Jejak titik mouse, makin tua makin pudar, lalu titiknya sendiri. */
    public static void drawDotWithTrail(class_332 ctx, int dotSize, int fg, boolean shadow, int shadowColor,
                                        boolean customShadowColor) {
        // steps is one more than the trail length, so even the oldest point keeps some alpha.
        int age = 0, steps = BridgeMouseTracker.getTrail().size() + 1;
        for (int[] p : BridgeMouseTracker.getTrail()) {
            age++;
            // This is half of fg's alpha, fading with age: alpha 255 with six points gives 109 for
            // the newest point and 18 for the oldest.
            int alpha = (fg >>> 24) * (steps - age) / steps / 2;
            ctx.method_25294(p[0], p[1], p[0] + dotSize, p[1] + dotSize, alpha << 24 | fg & 0xFFFFFF);
        }
        int x = BridgeMouseTracker.getRenderX(), y = BridgeMouseTracker.getRenderY();
        // The shadow goes first, so the dot covers the part they share.
        if (shadow) {
            ctx.method_25294(x + 1, y + 1, x + 1 + dotSize, y + 1 + dotSize, customShadowColor ? shadowColor : gameShadow(fg));
        }
        ctx.method_25294(x, y, x + dotSize, y + dotSize, fg);
    }

    /**
     * The text at the HUD scale, centred on the box. Without shadow it is drawn plain; with the
     * custom colour the shadow is drawn one pixel down right in that colour; else the game's own.
     */
    private static void drawCenteredText(class_332 ctx, String text, int x, int y, int w, int h, int fg,
                                         boolean shadow, int shadowColor, boolean customShadowColor, double scale) {
        class_327 renderer = class_310.method_1551().field_1772;
        class_4587 matrices = ctx.method_51448();
        matrices.method_22903();
        // Move to the box centre, then scale, so the text grows about that centre; textX and textY
        // below are in unscaled text units.
        matrices.method_46416(x + w / 2f, y + h / 2f, 0f);
        matrices.method_22905((float) scale, (float) scale, 1f);
        int textX = -renderer.method_1727(text) / 2, textY = -renderer.field_2000 / 2;
        if (shadow && customShadowColor) {
            // The custom shadow is drawn before the text, and the game's own shadow is then turned
            // off, so only one shadow shows.
            ctx.method_51433(renderer, text, textX + 1, textY + 1, shadowColor, false);
        }
        ctx.method_51433(renderer, text, textX, textY, fg, shadow && !customShadowColor);
        matrices.method_22909();
    }

    /** The game's own text shadow: the colour at a quarter of its brightness. */
    private static int gameShadow(int argb) {
        // Masking off each channel's two low bits stops the shift from carrying into the channel
        // below; 0xFFFFFFFF becomes 0xFF3F3F3F.
        return (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2;
    }
}
