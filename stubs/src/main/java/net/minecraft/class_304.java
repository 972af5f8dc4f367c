package net.minecraft;

/** Stand-in for KeyBinding (class_304): pressed while the host's key handler says so. */
public class class_304 {
    private boolean pressed;

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }
}
