package com.moulberry.flashback.playback;

import com.moulberry.flashback.record.FlashbackMeta;

/** Stand-in for Flashback's replay server: the replay's metadata and its current tick. */
public class ReplayServer {
    private final FlashbackMeta metadata;
    private int replayTick;

    public ReplayServer(FlashbackMeta metadata) {
        this.metadata = metadata;
    }

    public FlashbackMeta getMetadata() {
        return metadata;
    }

    public int getReplayTick() {
        return replayTick;
    }

    /** Moves the replay to a tick; the example calls it with the next tick on each client tick. */
    public void goToReplayTick(int tick) {
        replayTick = Math.max(0, tick);
    }
}
