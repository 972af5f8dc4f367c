package com.dalviza.fkbridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Menyimpan dan memuat data keystroke replay (hasil bacaan file sidecar .fkbkeys.jsonl
 * yang lokasinya ditentukan lewat KeystrokeBridgeState). Pemanggil hanya perlu
 * bertanya "data tick ini ada apa?" lewat class ini, tanpa perlu tahu dari
 * file mana datanya berasal.
 */
public class KeystrokePlaybackData {

    private static Path loadedFrom;
    private static Map<Integer, KeystrokeFrame> framesByTick = new HashMap<>();
    private static boolean loadFailed = false;

    /**
     * Memastikan file sidecar untuk replay saat ini sudah dimuat. Kalau path
     * yang harus dimuat sama dengan yang sudah dimuat sebelumnya, isi file
     * tidak dibaca ulang.
     */
    public static void ensureLoadedForCurrentPlayback() {
        Path target = KeystrokeBridgeState.resolveSidecarForPlayback();

        if (target == null) {
            // Tidak ada file untuk replay ini — kosongkan sekali saja.
            if (loadedFrom != null) {
                loadedFrom = null;
                framesByTick = new HashMap<>();
                loadFailed = false;
            }
            return;
        }

        // Same path means no re-read; forceReload clears loadedFrom to break this check.
        if (target.equals(loadedFrom)) {
            return; // sudah dimuat, tidak perlu baca ulang
        }

        loadFile(target);
    }

    private static void loadFile(Path path) {
        Map<Integer, KeystrokeFrame> loaded = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped; any other malformed line still becomes a frame with
                // default values.
                if (line.isBlank()) continue;
                KeystrokeFrame frame = KeystrokeFrame.fromJsonLine(line);
                // Duplicate ticks keep the last line read.
                loaded.put(frame.tick, frame);
            }
            framesByTick = loaded;
            loadedFrom = path;
            loadFailed = false;
            FlashbackKeystrokesBridge.LOGGER.info("Berhasil memuat {} frame keystroke dari {}", loaded.size(), path);
        } catch (IOException e) {
            FlashbackKeystrokesBridge.LOGGER.error("Gagal membaca file sidecar keystroke: {}", path, e);
            loadFailed = true;
            // The failed path is still stored as loaded, so a file that cannot be read is not
            // retried every call until the target changes or forceReload runs.
            loadedFrom = path;
            framesByTick = new HashMap<>();
        }
    }

    /** True kalau sudah ada data keystroke untuk replay yang sedang dimuat. */
    public static boolean hasData() {
        return loadedFrom != null && !loadFailed && !framesByTick.isEmpty();
    }

    /** Mengembalikan path file yang sedang dipakai untuk playback sekarang (bisa null). */
    public static Path getLoadedFile() {
        return loadedFrom;
    }

    /**
     * Bisa return null kalau tick ini (dan 10 tick sebelumnya) tidak pernah
     * terekam.
     */
    public static KeystrokeFrame getFrameAtTick(int tick) {
        // Coba cocokkan tepat dulu, lalu mundur hingga 10 tick sebelumnya kalau tidak ada.
        KeystrokeFrame exact = framesByTick.get(tick);
        if (exact != null) {
            return exact;
        }
        // Tolerates gaps of up to 10 ticks; a gap of 11 gives null.
        for (int i = 1; i <= 10; i++) {
            KeystrokeFrame nearby = framesByTick.get(tick - i);
            if (nearby != null) {
                return nearby;
            }
        }
        return null;
    }

    /** Dipanggil saat ganti file lewat /fkbridge use atau auto, agar data diambil ulang. */
    public static void forceReload() {
        loadedFrom = null;
    }

    /**
     * Menghitung berapa kali klik (transisi false→true) terjadi dalam jendela
     * tick tertentu, untuk fitur CPS.
     */
    public static int countRisingEdges(int tick, boolean lmb, int windowTicks) {
        if (!hasData()) return 0;
        int count = 0;
        Boolean prevPressed = null;
        // Covers windowTicks ticks ending at tick inclusive; with tick 100 and window 20 that is
        // ticks 81-100.
        for (int t = tick - windowTicks + 1; t <= tick; t++) {
            KeystrokeFrame f = framesByTick.get(t);
            // A missing tick counts as released, so a gap between two pressed ticks counts as a
            // new click.
            boolean pressed = f != null && (lmb ? f.lmb : f.rmb);
            // The first tick has no predecessor, so a button already held at the window start is
            // not counted.
            if (prevPressed != null && !prevPressed && pressed) {
                count++;
            }
            prevPressed = pressed;
        }
        return count;
    }
}
