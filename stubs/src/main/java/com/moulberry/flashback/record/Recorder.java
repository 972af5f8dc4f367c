package com.moulberry.flashback.record;

/** Stand-in for Flashback's recorder: ready to write from its first tick. */
public class Recorder {
    private final FlashbackMeta metadata;

    public Recorder(FlashbackMeta metadata) {
        this.metadata = metadata;
    }

    public boolean readyToWrite() {
        return metadata != null;
    }
}
