package com.dalviza.fkbridge.hud;

import com.dalviza.fkbridge.config.BridgeHudConfig;

import net.minecraft.class_1041;
import net.minecraft.class_310;

/**
 * Kotak-kotak HUD dalam piksel layar yang sudah diskalakan. Baris dari atas: W; A S D; spasi;
 * sneak dan sprint (kalau ditampilkan); baris mouse (LMB, tengah, RMB).
 */
public class BridgeHudLayout {

    // Ukuran dasar pada hudScale 1.0.
    private static final int KEY = 20, GAP = 2, MARGIN = 4, DOT = 3;

    public final int keySize, halfHeight;
    public final int col0, col1, col2;
    public final int rowW, rowASD, rowSpace, rowSneakSprint, rowMouse;
    public final int spaceX, spaceW, sneakX, sneakW, sprintX, sprintW;
    public final int stripLmbX, stripLmbW, stripCenterX, stripCenterW, stripRmbX, stripRmbW;
    public final int dotSize;
    public final double scale;

    public BridgeHudLayout(BridgeHudConfig cfg) {
        // All fields are fixed here from the window size and settings of this moment, so a layout
        // built earlier keeps its old boxes.
        class_1041 window = class_310.method_1551().method_22683();
        int screenW = window.method_4486(), screenH = window.method_4502();
        scale = cfg.hudScale;
        keySize = (int) Math.round(KEY * scale);
        halfHeight = keySize / 2;
        // At least one pixel, so keys never touch: scale 0.2 rounds 0.4 down to 0, which is raised
        // to 1.
        int gap = Math.max(1, (int) Math.round(GAP * scale));
        int width = 3 * keySize + 2 * gap;
        // Baris setengah tinggi: spasi, sneak/sprint kalau ditampilkan, dan mouse.
        int halfRows = cfg.showSneakSprintRow ? 3 : 2;
        // At scale 1 with the sneak/sprint row this is 2*20 + 3*10 + 4*2 = 78; without the row it
        // is 66.
        int height = 2 * keySize + halfRows * halfHeight + (halfRows + 1) * gap;

        int x = switch (cfg.position) {
            case TOP_LEFT, BOTTOM_LEFT -> MARGIN;
            case TOP_RIGHT, BOTTOM_RIGHT -> screenW - width - MARGIN;
            // This is a share of the free room, so 0 is flush left and 100 flush right; MARGIN is
            // not added.
            case CUSTOM -> (int) Math.round((screenW - width) * cfg.customPositionXPercent / 100.0);
        };
        int y = switch (cfg.position) {
            case TOP_LEFT, TOP_RIGHT -> MARGIN;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> screenH - height - MARGIN;
            case CUSTOM -> (int) Math.round((screenH - height) * cfg.customPositionYPercent / 100.0);
        };
        // The whole block stays on the screen; one larger than the screen starts at its top left.
        x = Math.max(0, Math.min(x, screenW - width));
        y = Math.max(0, Math.min(y, screenH - height));

        col0 = x;
        col1 = col0 + keySize + gap;
        col2 = col1 + keySize + gap;
        rowW = y;
        rowASD = rowW + keySize + gap;
        rowSpace = rowASD + keySize + gap;
        rowSneakSprint = rowSpace + halfHeight + gap;
        rowMouse = cfg.showSneakSprintRow ? rowSneakSprint + halfHeight + gap : rowSneakSprint;

        spaceX = x;
        spaceW = width;
        sneakX = x;
        // Sprint takes whatever sneak leaves, so the pair ends where the keys end even when the
        // width is odd.
        sneakW = (width - gap) / 2;
        sprintX = sneakX + sneakW + gap;
        sprintW = width - sneakW - gap;

        stripLmbX = x;
        // Width is 3*keySize + 2*gap, so each strip is exactly keySize wide and lines up with a
        // key column.
        stripLmbW = (width - 2 * gap) / 3;
        stripCenterX = stripLmbX + stripLmbW + gap;
        stripCenterW = stripLmbW;
        stripRmbX = stripCenterX + stripCenterW + gap;
        stripRmbW = x + width - stripRmbX;
        dotSize = Math.max(2, (int) Math.round(DOT * scale));
    }
}
