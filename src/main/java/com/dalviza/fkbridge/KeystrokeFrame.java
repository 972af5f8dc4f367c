/*
 * Holds one tick's input snapshot and converts it to and from a flat one-line JSON object with
 * short keys. KeystrokePlaybackData reads sidecar lines through fromJsonLine into a map keyed by
 * tick. Parsing works by looking up each key rather than by a JSON parser, so it reads reliably
 * only lines shaped like the output of toJsonLine.
 */
package com.dalviza.fkbridge;

/**
 * Satu frame data keystroke untuk satu game tick tertentu.
 * Disimpan per-tick (bukan per-perubahan) agar mudah dicocokkan dengan
 * tick replay.
 */
public class KeystrokeFrame {
    public int tick;
    public boolean w, a, s, d, space, sneak, sprint;
    public boolean lmb, rmb;
    public float mx, my; // pergerakan mouse

    public KeystrokeFrame() {
    }

    public KeystrokeFrame(int tick, boolean w, boolean a, boolean s, boolean d,
                          boolean space, boolean sneak, boolean sprint,
                          boolean lmb, boolean rmb, float mx, float my) {
        this.tick = tick;
        this.w = w;
        this.a = a;
        this.s = s;
        this.d = d;
        this.space = space;
        this.sneak = sneak;
        this.sprint = sprint;
        this.lmb = lmb;
        this.rmb = rmb;
        this.mx = mx;
        this.my = my;
    }

    /** Format ringkas satu baris JSON tanpa library eksternal (untuk jsonl). */
    public String toJsonLine() {
        StringBuilder sb = new StringBuilder(96);
        sb.append('{');
        // Each key is written as quote, name, quote, colon with no space, because the extract
        // helpers search for exactly that text and expect the value to start right after it.
        sb.append("\"t\":").append(tick).append(',');
        sb.append("\"w\":").append(w).append(',');
        sb.append("\"a\":").append(a).append(',');
        sb.append("\"s\":").append(s).append(',');
        sb.append("\"d\":").append(d).append(',');
        sb.append("\"sp\":").append(space).append(',');
        sb.append("\"sn\":").append(sneak).append(',');
        sb.append("\"sr\":").append(sprint).append(',');
        sb.append("\"lmb\":").append(lmb).append(',');
        sb.append("\"rmb\":").append(rmb).append(',');
        // Floats are printed with Float.toString, which can give forms such as 1.0E-5;
        // extractDouble accepts E and e, so these values read back.
        sb.append("\"mx\":").append(mx).append(',');
        sb.append("\"my\":").append(my);
        sb.append('}');
        return sb.toString();
    }

    /** Parser manual ringan untuk baris jsonl yang formatnya kita kontrol sendiri. */
    public static KeystrokeFrame fromJsonLine(String line) {
        KeystrokeFrame f = new KeystrokeFrame();
        // Each field is looked up on its own, and a missing key gives 0 or false instead of an
        // error; the tick is narrowed from long to int. Including the quotes in the search text
        // stops "s" from matching inside "sp" or "sn".
        f.tick = (int) extractLong(line, "\"t\":");
        f.w = extractBool(line, "\"w\":");
        f.a = extractBool(line, "\"a\":");
        f.s = extractBool(line, "\"s\":");
        f.d = extractBool(line, "\"d\":");
        f.space = extractBool(line, "\"sp\":");
        f.sneak = extractBool(line, "\"sn\":");
        f.sprint = extractBool(line, "\"sr\":");
        f.lmb = extractBool(line, "\"lmb\":");
        f.rmb = extractBool(line, "\"rmb\":");
        f.mx = (float) extractDouble(line, "\"mx\":");
        f.my = (float) extractDouble(line, "\"my\":");
        return f;
    }

    private static long extractLong(String line, String key) {
        int idx = line.indexOf(key);
        if (idx < 0) return 0;
        int start = idx + key.length();
        int end = start;
        // The scan takes digits and minus signs: for {"t":123,"w":… it stops at the comma and
        // parses 123. An empty or malformed span falls into the catch and gives 0.
        while (end < line.length() && (Character.isDigit(line.charAt(end)) || line.charAt(end) == '-')) {
            end++;
        }
        try {
            return Long.parseLong(line.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean extractBool(String line, String key) {
        int idx = line.indexOf(key);
        if (idx < 0) return false;
        int start = idx + key.length();
        // Only the literal true placed directly after the colon counts; a leading space or any
        // other text reads as false.
        return line.startsWith("true", start);
    }

    private static double extractDouble(String line, String key) {
        int idx = line.indexOf(key);
        if (idx < 0) return 0;
        int start = idx + key.length();
        int end = start;
        // The same scan widened for decimals: "-0.25," yields -0.25. A plus sign, or text such as
        // NaN, ends the span early, and the parse error that follows gives 0.
        while (end < line.length() && (Character.isDigit(line.charAt(end)) || line.charAt(end) == '-' || line.charAt(end) == '.' || line.charAt(end) == 'E' || line.charAt(end) == 'e')) {
            end++;
        }
        try {
            return Double.parseDouble(line.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
