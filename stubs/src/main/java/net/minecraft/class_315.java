package net.minecraft;

/** Stand-in for GameOptions (class_315): the key bindings the mod reads and the hidden HUD (F1). */
public class class_315 {
    public final class_304 field_1894 = new class_304(); // forward, W
    public final class_304 field_1913 = new class_304(); // left, A
    public final class_304 field_1881 = new class_304(); // back, S
    public final class_304 field_1849 = new class_304(); // right, D
    public final class_304 field_1903 = new class_304(); // jump, space
    public final class_304 field_1832 = new class_304(); // sneak, left shift
    public final class_304 field_1867 = new class_304(); // sprint, left control
    public boolean field_1842;                           // hudHidden
}
