package net.minecraft;

/** Stand-in for ClientPlayerEntity (class_746): only its network handler. */
public class class_746 {
    public final class_634 field_3944 = new class_634();
}
