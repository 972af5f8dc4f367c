/*
 * Records one JSON line of input state per client tick, into a new file for each stretch in which
 * Flashback's recorder exists and is ready to write. onClientTick compares the current recording
 * state with the previous tick's to open a writer on start and close it on stop, then calls
 * writeCurrentTick. writeCurrentTick reads movement key bindings, GLFW mouse buttons and cursor
 * position, and builds a KeystrokeFrame to append. The writer, file path, tick counter and last
 * cursor position are shared static state, reset at each start. Nothing runs until register has
 * been called.
 */
package com.dalviza.fkbridge;

import com.moulberry.flashback.Flashback;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Merekam data keystroke per-tick ke file .fkbkeys.jsonl selama sesi rekaman
 * Flashback aktif.
 */
public class KeystrokeRecorder {

    // State per-recording
    private static BufferedWriter activeWriter = null;
    private static Path activeFilePath = null;
    /**
     * Holds the previous tick's recording state so that only the transitions between ticks open or
     * close a file.
     */
    private static boolean wasRecording = false;
    
    // Counter ticks untuk recording saat ini
    private static int tickCounter = 0;
    
    // Tracking mouse delta untuk polling-based mouse movement
    private static double lastMouseX = Double.NaN;
    /**
     * NaN means no cursor sample yet, so the first frame of a recording gets a zero delta.
     */
    private static double lastMouseY = Double.NaN;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(KeystrokeRecorder::onClientTick);
    }

    // -------------------------------------------------------------------------
    // Main polling loop (called every client tick)
    // -------------------------------------------------------------------------

    private static void onClientTick(class_310 client) {
        // Recording counts only when the recorder exists and reports it is ready to write.
        boolean isRecording = Flashback.RECORDER != null && Flashback.RECORDER.readyToWrite();

        if (isRecording && !wasRecording) {
            startNewRecording();
        } else if (!isRecording && wasRecording) {
            stopRecording();
        }
        // This is updated before the early return below, so a stop is still seen on ticks where
        // nothing is written.
        wasRecording = isRecording;

        // A failed file open leaves activeWriter null, so frames are skipped until the next start
        // while the start and stop tracking goes on.
        if (!isRecording || activeWriter == null || client.field_1724 == null) return;

        writeCurrentTick(client);
    }

    // -------------------------------------------------------------------------
    // Recording lifecycle
    // -------------------------------------------------------------------------

    private static void startNewRecording() {
        // Tick numbers start at 0 in each file, and no delta is taken against the previous
        // recording's cursor.
        tickCounter = 0;
        lastMouseX = Double.NaN;
        lastMouseY = Double.NaN;
        
        try {
            Path dir = Flashback.getDataDirectory().resolve("keystrokes-bridge");
            Files.createDirectories(dir);

            UUID uuid = KeystrokeBridgeState.peekRecorderUuidForNaming();
            // Without a UUID the name falls back to the current time in milliseconds.
            String fileName = uuid != null
                    ? "recording-" + uuid + ".fkbkeys.jsonl"
                    : "recording-" + System.currentTimeMillis() + ".fkbkeys.jsonl";

            activeFilePath = dir.resolve(fileName);
            // An existing file with the same name is truncated and overwritten.
            activeWriter = Files.newBufferedWriter(activeFilePath, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

            FlashbackKeystrokesBridge.LOGGER.info("Mulai merekam data keystroke ke: {}", activeFilePath);
            // Reached only when the writer opened without an exception.
            KeystrokeBridgeState.setLastRecordingFile(activeFilePath);
        } catch (IOException e) {
            FlashbackKeystrokesBridge.LOGGER.error("Gagal membuat file rekaman keystroke", e);
            // A null writer makes onClientTick skip all writes until the next start.
            activeWriter = null;
        }
    }

    private static void writeCurrentTick(class_310 client) {
        // Handle window GLFW
        long win = client.method_22683().method_4490();
        
        // Baca state keyboard vanilla
        boolean w       = client.field_1690.field_1894.method_1434();
        boolean a       = client.field_1690.field_1913.method_1434();
        boolean s       = client.field_1690.field_1881.method_1434();
        boolean d       = client.field_1690.field_1849.method_1434();
        boolean space   = client.field_1690.field_1903.method_1434();
        boolean sneak   = client.field_1690.field_1832.method_1434();
        boolean sprint  = client.field_1690.field_1867.method_1434();
        
        // Mouse buttons
        boolean lmb = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean rmb = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        
        // Mouse movement (polling-based)
        double[] xBuf = new double[1];
        double[] yBuf = new double[1];
        GLFW.glfwGetCursorPos(win, xBuf, yBuf);
        
        double curX = xBuf[0];
        double curY = yBuf[0];
        
        float mx = 0f;
        float my = 0f;
        
        // The delta is the cursor movement since the last written tick, e.g. last X 100.0 and
        // current X 103.5 give mx 3.5.
        if (!Double.isNaN(lastMouseX)) {
            mx = (float) (curX - lastMouseX);
            my = (float) (curY - lastMouseY);
        }
        
        lastMouseX = curX;
        lastMouseY = curY;

        KeystrokeFrame frame = new KeystrokeFrame(
            tickCounter,
            w, a, s, d,
            space,
            sneak, sprint,
            lmb, rmb,
            mx, my
        );

        try {
            activeWriter.write(frame.toJsonLine());
            activeWriter.newLine();
        } catch (IOException e) {
            // The frame is lost, but tickCounter still advances, so its index is skipped in the
            // file.
            FlashbackKeystrokesBridge.LOGGER.error("Gagal menulis frame keystroke", e);
        }
        
        // Only ticks that reach this method are counted; ticks skipped by the early return in
        // onClientTick leave no index.
        tickCounter++;
    }

    /**
     * close() flushes frames still buffered to the file first, and closes the file even if that
     * flush throws.
     */
    private static void stopRecording() {
        if (activeWriter != null) {
            try {
                activeWriter.close();
                FlashbackKeystrokesBridge.LOGGER.info("Selesai merekam data keystroke: {}", activeFilePath);
            } catch (IOException e) {
                FlashbackKeystrokesBridge.LOGGER.error("Gagal menutup file rekaman keystroke", e);
            }
        }
        // Both fields are cleared even when close threw, so the next start opens a new file.
        activeWriter = null;
        activeFilePath = null;
    }
}
