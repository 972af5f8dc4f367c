package com.moulberry.flashback;

import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.FlashbackMeta;
import com.moulberry.flashback.record.Recorder;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for the Flashback replay mod: it starts and stops recordings and opens replays of them,
 * as the example asks, and answers the mod's calls about them.
 */
public class Flashback {
    public static volatile Recorder RECORDER;
    private static ReplayServer replayServer;

    public static ReplayServer getReplayServer() {
        return replayServer;
    }

    public static boolean isInReplay() {
        return replayServer != null;
    }

    public static Path getDataDirectory() {
        return FabricLoader.getInstance().getGameDir().resolve("flashback");
    }

    /** Starts a recording with new metadata and returns that metadata. */
    public static FlashbackMeta startRecording() {
        FlashbackMeta metadata = new FlashbackMeta();
        RECORDER = new Recorder(metadata);
        return metadata;
    }

    public static void stopRecording() {
        RECORDER = null;
    }

    /** Opens a replay of the recording that has this metadata, at its first tick; null closes it. */
    public static void openReplay(FlashbackMeta metadata) {
        replayServer = metadata == null ? null : new ReplayServer(metadata);
    }
}
