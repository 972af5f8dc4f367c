package net.minecraft;

/**
 * Stand-in for Minecraft 1.21.1's MinecraftClient (class_310): the one client of the example, with
 * its options, its player (null off-world), its window and its text renderer.
 */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    /** Set by the example when it opens the window. */
    public class_1041 window;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }
}
