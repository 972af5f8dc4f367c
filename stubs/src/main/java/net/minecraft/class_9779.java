package net.minecraft;

/** Stand-in for RenderTickCounter (class_9779). */
public interface class_9779 {
    /** The last frame's length in ticks. */
    float method_60638();
}
