package com.clean.keystrokes;

import com.clean.keystrokes.display.config.KeystrokeConfig;

import net.fabricmc.api.ClientModInitializer;

/** Plain stand-in for the Clean Keystrokes mod: loaded by the example only when asked. */
public class Keystrokes implements ClientModInitializer {
    private static Keystrokes instance;

    public static Keystrokes getInstance() {
        return instance;
    }

    @Override
    public void onInitializeClient() {
        instance = this;
        KeystrokeConfig.load();
    }

    public void openConfigScreen() {
        System.out.println("[Clean Keystrokes] config screen opened");
    }
}
