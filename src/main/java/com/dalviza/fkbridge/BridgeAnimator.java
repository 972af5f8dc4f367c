package com.dalviza.fkbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper animasi ringan untuk efek "tombol ditekan". Nilai 0.0 (tidak ditekan)
 * sampai 1.0 (ditekan penuh), dipakai untuk menggeser warna tombol secara halus
 * antara state normal dan state ditekan.
 */
public final class BridgeAnimator {

    // Kecepatan ikut (0-1). Semakin tinggi, semakin cepat bereaksi.
    // Ditekan lebih cepat, dilepas sedikit lebih lambat.
    private static final float PRESS_SPEED = 0.7F;
    private static final float RELEASE_SPEED = 0.6F;

    /**
     * Keyed by caller-chosen string; entries are never removed, so each distinct key stays for the
     * life of the class.
     */
    private static final Map<String, Float> states = new HashMap<>();

    private BridgeAnimator() {
    }

    /** Perbarui nilai animasi untuk satu tombol, return nilai terbaru (0-1). */
    public static float update(String key, boolean pressed, float delta) {
        float current = states.getOrDefault(key, 0.0F);
        float target = pressed ? 1.0F : 0.0F;
        float speed = pressed ? PRESS_SPEED : RELEASE_SPEED;
        // konversi speed per-frame agar terasa sama di FPS berbeda
        float factor = 1.0F - (float) Math.pow(1.0F - speed, delta);
        current = current + (target - current) * factor;
        // Without this snap the exponential approach never reaches 0 or 1 exactly; within 0.005 it
        // jumps to the target.
        if (Math.abs(current - target) < 0.005F) {
            current = target;
        }
        states.put(key, current);
        return current;
    }

    /** Campur dua warna ARGB berdasarkan faktor t (0-1). */
    public static int blendColor(int a, int b, float t) {
        int aA = (a >> 24) & 0xFF;
        int rA = (a >> 16) & 0xFF;
        int gA = (a >> 8) & 0xFF;
        int bA = a & 0xFF;
        int aB = (b >> 24) & 0xFF;
        int rB = (b >> 16) & 0xFF;
        int gB = (b >> 8) & 0xFF;
        int bB = b & 0xFF;
        // Each channel is interpolated separately; t is not clamped, so t outside 0-1 can push a
        // channel past 0-255 and spill into neighbouring bits.
        int aR = (int) (aA + (aB - aA) * t);
        int rR = (int) (rA + (rB - rA) * t);
        int gR = (int) (gA + (gB - gA) * t);
        int bR = (int) (bA + (bB - bA) * t);
        // The alpha shift may set the sign bit; that is expected for ARGB packed in an int.
        return (aR << 24) | (rR << 16) | (gR << 8) | bR;
    }
}
