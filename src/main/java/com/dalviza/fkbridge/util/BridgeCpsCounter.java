package com.dalviza.fkbridge.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Penghitung klik per detik: getCps memberi jumlah klik yang tercatat dalam satu detik terakhir.
 */
public class BridgeCpsCounter {

    /**
     * Times are kept in click order, oldest first; old ones are dropped only in getCps.
     */
    private final Deque<Long> clickTimes = new ArrayDeque<>();

    public void registerClick() {
        clickTimes.addLast(System.currentTimeMillis());
    }

    public int getCps() {
        // Clicks of a second ago or older are dropped, so the count is always of the last second.
        long oldestKept = System.currentTimeMillis() - 1000L;
        // A click exactly 1000 ms old is already dropped.
        while (!clickTimes.isEmpty() && clickTimes.peekFirst() <= oldestKept) {
            clickTimes.removeFirst();
        }
        return clickTimes.size();
    }
}
