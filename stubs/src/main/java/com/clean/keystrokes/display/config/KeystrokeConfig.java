package com.clean.keystrokes.display.config;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Plain stand-in for Clean Keystrokes' config: a few fields named as the bridge's, with values of
 * its own, saved to GAMEDIR/config/cleankeystrokes.json.
 */
public class KeystrokeConfig {
    public enum Position { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CUSTOM }

    private static KeystrokeConfig instance;

    public int keyColor = 0xFF55FF55;
    public int keyBackgroundColor = 0xFF202060;
    public int keyPressedColor = 0xFF202060;
    public int keyPressedBackgroundColor = 0xFF55FF55;
    public double hudScale = 1.5;
    public Position position = Position.BOTTOM_LEFT;
    public boolean hudEnabled = true;

    /** Null until the mod is loaded. */
    public static KeystrokeConfig get() {
        return instance;
    }

    public static void load() {
        instance = new KeystrokeConfig();
    }

    public void save() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("cleankeystrokes.json");
        try {
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("[Clean Keystrokes] config saved");
    }
}
