package com.moulberry.flashback.record;

import java.util.UUID;

/** Stand-in for Flashback's recording metadata: a new identifier for each recording. */
public class FlashbackMeta {
    public UUID replayIdentifier = UUID.randomUUID();
}
