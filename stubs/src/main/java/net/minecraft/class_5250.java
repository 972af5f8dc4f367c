package net.minecraft;

/** Stand-in for MutableText (class_5250): what Text.literal returns. */
public class class_5250 implements class_2561 {
    private final String string;

    class_5250(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }
}
