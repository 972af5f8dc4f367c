package com.dalviza.fkbridge;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.FlashbackMeta;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public class KeystrokeBridgeState {

    // File sidecar yang baru saja ditulis oleh recorder.
    private static Path lastRecordingFile;
    // UUID pengenal dari sesi perekaman terakhir, dibaca lewat reflection dari field
    // `replayIdentifier` pada metadata recorder.
    private static UUID lastRecordingUuid;
    // Override manual dari /fkbridge use: kalau di-set, file ini dipakai
    // apapun yang ada di UUID/timestamp, selama file-nya sendiri masih ada.
    private static Path manualOverrideFile;

    /**
     * Dipakai saat RECORDING masih berjalan: membaca UUID sesi dari metadata
     * recorder supaya nama file sidecar bisa konsisten dengan UUID-nya.
     */
    public static UUID peekRecorderUuidForNaming() {
        return tryReadRecorderUuid();
    }

    public static void setLastRecordingFile(Path path) {
        lastRecordingFile = path;
        // The UUID is read now, while the recorder still exists; later the recorder may be null
        // and the read would return null.
        lastRecordingUuid = tryReadRecorderUuid();
        if (lastRecordingUuid != null) {
            FlashbackKeystrokesBridge.LOGGER.info("Terdeteksi UUID recorder: {} untuk file {}", lastRecordingUuid, path);
        } else {
            FlashbackKeystrokesBridge.LOGGER.warn("Tidak bisa membaca UUID recorder lewat reflection, akan pakai fallback pencocokan berbasis waktu.");
        }
    }

    public static void setManualOverride(Path path) {
        manualOverrideFile = path;
    }

    public static void clearManualOverride() {
        manualOverrideFile = null;
    }

    /**
     * Membaca field `metadata.replayIdentifier` dari recorder yang sedang aktif
     * lewat reflection ke class internal mod Flashback. Kalau field-nya
     * hilang/berubah nama, method ini return null dengan aman (bukan crash).
     */
    private static UUID tryReadRecorderUuid() {
        try {
            if (Flashback.RECORDER == null) {
                return null;
            }
            // getDeclaredField finds a private field only on the recorder's own class, not on its
            // superclasses.
            Field metadataField = Flashback.RECORDER.getClass().getDeclaredField("metadata");
            metadataField.setAccessible(true);
            Object metadata = metadataField.get(Flashback.RECORDER);
            if (metadata == null) {
                return null;
            }
            // getField needs replayIdentifier to be public; anything else ends in the catch and
            // returns null.
            Field uuidField = metadata.getClass().getField("replayIdentifier");
            Object uuid = uuidField.get(metadata);
            return (uuid instanceof UUID u) ? u : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Sama seperti tryReadRecorderUuid, tapi untuk sesi REPLAY yang sedang
     * aktif: UUID-nya ada di FlashbackMeta milik ReplayServer (lewat
     * Flashback.getReplayServer()), bukan di Recorder.
     */
    public static UUID tryReadPlaybackUuid() {
        try {
            ReplayServer server = Flashback.getReplayServer();
            if (server == null) {
                return null;
            }
            FlashbackMeta metadata = server.getMetadata();
            if (metadata == null) {
                return null;
            }
            Field uuidField = metadata.getClass().getField("replayIdentifier");
            Object uuid = uuidField.get(metadata);
            return (uuid instanceof UUID u) ? u : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Urutan prioritas: override manual dulu, lalu file yang cocok dengan UUID
     * replay yang sedang di-play, lalu file sidecar terbaru di folder.
     */
    public static Path resolveSidecarForPlayback() {
        // An override whose file has been deleted is skipped silently and auto matching takes
        // over, without clearing the override.
        if (manualOverrideFile != null && Files.exists(manualOverrideFile)) {
            return manualOverrideFile;
        }

        Path dir = Flashback.getDataDirectory().resolve("keystrokes-bridge");
        if (!Files.isDirectory(dir)) {
            return null;
        }

        // Prioritas 1: cocokkan langsung berdasarkan UUID replay yang sedang di-play.
        UUID playbackUuid = tryReadPlaybackUuid();
        if (playbackUuid != null) {
            // The name must match the pattern the recorder writes, recording-<uuid>.fkbkeys.jsonl.
            Path exact = dir.resolve("recording-" + playbackUuid + ".fkbkeys.jsonl");
            if (Files.exists(exact)) {
                return exact;
            }
        }

        // Prioritas 2: fallback — pakai file sidecar terbaru di folder.
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> candidates = new ArrayList<>();
            files.filter(p -> p.toString().endsWith(".fkbkeys.jsonl"))
                    .forEach(candidates::add);
            // Newest first; files whose time cannot be read count as time 0 and sort last.
            candidates.sort(Comparator.comparing(KeystrokeBridgeState::safeLastModified).reversed());
            if (!candidates.isEmpty()) {
                return candidates.get(0);
            }
        } catch (IOException e) {
            FlashbackKeystrokesBridge.LOGGER.error("Gagal membaca folder sidecar keystroke", e);
        }

        return null;
    }

    /** Daftar semua file sidecar yang tersedia, terbaru di atas, untuk /fkbridge list. */
    public static List<Path> listAllSidecarFiles() {
        Path dir = Flashback.getDataDirectory().resolve("keystrokes-bridge");
        List<Path> result = new ArrayList<>();
        // A missing folder gives an empty, mutable list, never null.
        if (!Files.isDirectory(dir)) {
            return result;
        }
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.toString().endsWith(".fkbkeys.jsonl"))
                    .sorted(Comparator.comparing(KeystrokeBridgeState::safeLastModified).reversed())
                    .forEach(result::add);
        } catch (IOException e) {
            FlashbackKeystrokesBridge.LOGGER.error("Gagal membaca folder sidecar keystroke", e);
        }
        return result;
    }

    /**
     * Turns an IOException into 0 so a single unreadable file doesn't break sorting.
     */
    private static long safeLastModified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }
}
