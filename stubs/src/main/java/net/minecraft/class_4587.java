package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for MatrixStack (class_4587): a stack of 2D transforms. */
public class class_4587 {
    /**
     * 2D only, so every z argument is ignored, unlike the game.
     */
    AffineTransform top = new AffineTransform();
    private final Deque<AffineTransform> saved = new ArrayDeque<>();

    public void method_22903() {
        saved.push(new AffineTransform(top));
    }

    public void method_22909() {
        top = saved.pop();
    }

    public void method_46416(float x, float y, float z) {
        top.translate(x, y);
    }

    public void method_22905(float x, float y, float z) {
        top.scale(x, y);
    }
}
