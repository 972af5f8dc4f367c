package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** Stand-in for TextRenderer (class_327): a plain AWT font, 9 pixels high. */
public class class_327 {
    public final int field_2000 = 9;
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)
            .createGraphics().getFontMetrics(font);

    /**
     * Measures AWT sans-serif glyphs, not the game's own font.
     */
    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }
}
