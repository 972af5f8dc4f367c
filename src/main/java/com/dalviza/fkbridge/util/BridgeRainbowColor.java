package com.dalviza.fkbridge.util;

import java.awt.Color;

/**
 * Warna pelangi yang berputar seiring waktu, dengan saturasi dan kecerahan penuh.
 */
public final class BridgeRainbowColor {

    // Satu putaran hue penuh butuh 4 detik pada speed 1.0; speed 2.0 memutar dua kali lebih cepat.
    private static final double CYCLE_MILLIS = 4000.0;

    private BridgeRainbowColor() {
    }

    public static int get(int alpha, double speed) {
        return getShifted(alpha, 0f, speed);
    }

    /** Hue setengah putaran dari get(), pada saat yang sama. */
    public static int getOpposite(int alpha, double speed) {
        return getShifted(alpha, 0.5f, speed);
    }

    /**
     * Hue get() digeser sebanyak shift putaran; the alpha byte of the result is the one given.
     */
    public static int getShifted(int alpha, float shift, double speed) {
        // Hue is counted in turns: at speed 1, every 1000 ms adds 0.25. The floor keeps the value
        // in 0..1, for a negative speed too.
        double hue = System.currentTimeMillis() * speed / CYCLE_MILLIS + shift;
        hue -= Math.floor(hue);
        // Alpha is cut to its low byte and replaces the opaque alpha that HSBtoRGB gives.
        return (alpha & 0xFF) << 24 | (Color.HSBtoRGB((float) hue, 1f, 1f) & 0xFFFFFF);
    }
}
