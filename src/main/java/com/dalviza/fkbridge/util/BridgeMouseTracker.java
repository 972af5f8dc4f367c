package com.dalviza.fkbridge.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Titik pelacak mouse di strip tengah HUD: gerakan mouse mendorong titik ke arah itu, lalu titik
 * perlahan kembali ke tengah. Posisi-posisi terakhirnya disimpan sebagai jejak (trail).
 */
public final class BridgeMouseTracker {

    // Gerakan mouse (piksel per tick) yang mendorong titik dari tengah sampai ke tepi strip.
    private static final float FULL_PUSH = 40f;
    // Bagian dorongan yang tersisa setelah satu tick.
    private static final float KEEP_PER_TICK = 0.7f;
    // Bagian jarak ke target yang ditempuh posisi gambar dalam satu tick.
    private static final float FOLLOW_PER_TICK = 0.6f;
    private static final int TRAIL_LENGTH = 6;

    // Dorongan dari tengah, -1 sampai 1 di tiap sumbu (1 = tepi kanan/bawah).
    private static float pushX, pushY;
    // Posisi kiri-atas titik dalam piksel layar, dan kiri-atas strip tempat posisi itu dihitung.
    private static float renderX, renderY;
    /**
     * Integer.MIN_VALUE, so the first updateRenderPos call for a strip on the screen takes the
     * reset branch.
     */
    private static int stripX = Integer.MIN_VALUE, stripY = Integer.MIN_VALUE;
    // Posisi-posisi sebelumnya, terbaru di depan.
    private static final Deque<int[]> trail = new ArrayDeque<>();

    private BridgeMouseTracker() {
    }

    /** Satu tick gerakan mouse. */
    public static void onMouseMove(float mx, float my) {
        // Each axis stays within -1..1. A move of 20 adds 0.5, and a larger run of moves pins the
        // dot at the edge.
        pushX = clamp(pushX + mx / FULL_PUSH);
        pushY = clamp(pushY + my / FULL_PUSH);
    }

    /** Melemahkan dorongan selama delta tick, sehingga titik kembali ke tengah. */
    public static void tick(float delta) {
        // Raising to delta keeps the decay the same at any frame rate: two half-tick calls
        // multiply by 0.7, just as one full tick does.
        float keep = (float) Math.pow(KEEP_PER_TICK, delta);
        pushX *= keep;
        pushY *= keep;
    }

    /**
     * Places the dot inside the strip (centerX, rowY, width, height): the target is the strip's
     * centre moved by the push, and the drawn position follows it over delta ticks. Both stay inside
     * the strip, so the dot never leaves it.
     */
    public static void updateRenderPos(int centerX, int rowY, int width, int height, int dotSize, float delta) {
        // This is the room the dot's corner can move in; max(0) keeps a strip smaller than the dot
        // from giving negative room.
        float halfX = Math.max(0, width - dotSize) / 2f;
        float halfY = Math.max(0, height - dotSize) / 2f;
        // Example: a 20x10 strip at 100,50 with dot 3 gives halfX 8.5 and halfY 3.5; a push of
        // 1,-1 aims at 117,50.
        float targetX = centerX + halfX + pushX * halfX;
        float targetY = rowY + halfY + pushY * halfY;
        // On the first frame, or once the strip has moved (another corner or scale), the dot starts
        // at its target without a trail.
        if (centerX != stripX || rowY != stripY) {
            trail.clear();
            stripX = centerX;
            stripY = rowY;
            renderX = targetX;
            renderY = targetY;
        } else {
            // This is the rounded position from before this move, so the trail holds where the dot
            // was on earlier frames.
            trail.addFirst(new int[] {getRenderX(), getRenderY()});
            if (trail.size() > TRAIL_LENGTH) {
                trail.removeLast();
            }
            // Delta 1 covers 0.6 of the distance and delta 0.5 about 0.37; two half steps equal
            // one full step.
            float follow = 1f - (float) Math.pow(1f - FOLLOW_PER_TICK, delta);
            renderX += (targetX - renderX) * follow;
            renderY += (targetY - renderY) * follow;
        }
        // The strip may have shrunk in place since the last frame; the dot is kept inside it.
        renderX = Math.max(centerX, Math.min(centerX + 2 * halfX, renderX));
        renderY = Math.max(rowY, Math.min(rowY + 2 * halfY, renderY));
    }

    public static int getRenderX() {
        return Math.round(renderX);
    }

    public static int getRenderY() {
        return Math.round(renderY);
    }

    /** Posisi-posisi sebelumnya {x, y}, terbaru di depan. */
    public static Deque<int[]> getTrail() {
        // The live deque is returned, so later updates show through it.
        return trail;
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }
}
