package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for DrawContext (class_332): paints one frame onto a BufferedImage of the window's
 * pixels, in scaled coordinates, over a plain sky colour that stands for the world.
 */
public class class_332 {
    public static final int SKY = 0xFF78A7FF;
    private static final Map<class_2960, BufferedImage> TEXTURES = new HashMap<>();

    public final BufferedImage image;
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();
    private final class_1041 window;
    private float[] shaderColor = {1, 1, 1, 1};

    public class_332(class_1041 window) {
        this.window = window;
        image = new BufferedImage(class_1041.WIDTH, class_1041.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setColor(new Color(SKY, true));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    /** The graphics with the GUI scale and the matrix stack applied. */
    private Graphics2D transformed() {
        graphics.setTransform(java.awt.geom.AffineTransform.getScaleInstance(window.method_4495(), window.method_4495()));
        graphics.transform(matrices.top);
        return graphics;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        Graphics2D g = transformed();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws the part (u, v, width, height) of a texture taken as textureWidth by textureHeight. */
    public void method_25290(class_2960 id, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        BufferedImage texture = tinted(TEXTURES.computeIfAbsent(id, class_332::load));
        int w = texture.getWidth(), h = texture.getHeight();
        transformed().drawImage(texture, x, y, x + width, y + height,
                Math.round(u / textureWidth * w), Math.round(v / textureHeight * h),
                Math.round((u + width) / textureWidth * w), Math.round((v + height) / textureHeight * h), null);
    }

    public void method_51422(float r, float g, float b, float a) {
        shaderColor = new float[] {r, g, b, a};
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            // The game's own shadow: the colour at a quarter of its brightness, one pixel down right.
            int dark = (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2;
            drawString(renderer, text, x + 1, y + 1, dark);
        }
        drawString(renderer, text, x, y, argb);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return window.method_4486();
    }

    public int method_51443() {
        return window.method_4502();
    }

    private void drawString(class_327 renderer, String text, int x, int y, int argb) {
        Graphics2D g = transformed();
        g.setFont(renderer.font);
        g.setColor(new Color(argb, true));
        g.drawString(text, x, y + renderer.field_2000 - 1); // the baseline, as in the game's 9-pixel line
    }

    private BufferedImage tinted(BufferedImage texture) {
        BufferedImage out = new BufferedImage(texture.getWidth(), texture.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < texture.getHeight(); py++) {
            for (int px = 0; px < texture.getWidth(); px++) {
                int c = texture.getRGB(px, py), tintedColor = 0;
                for (int channel = 0; channel < 4; channel++) {
                    int shift = channel == 3 ? 24 : 16 - channel * 8;
                    int value = Math.round(((c >>> shift) & 0xFF) * shaderColor[channel]);
                    tintedColor |= value << shift;
                }
                out.setRGB(px, py, tintedColor);
            }
        }
        return out;
    }

    private static BufferedImage load(class_2960 id) {
        // Reads the image straight from the classpath under assets/, not through the game's
        // resource manager, so resource packs never replace it.
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        try (InputStream in = class_332.class.getClassLoader().getResourceAsStream(path)) {
            // A missing texture throws here, unlike the game, which draws its purple and black
            // missing-texture image instead.
            if (in == null) {
                throw new IllegalStateException("Missing texture " + path);
            }
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
