/*
 * Checks BridgeHudConfig's save and load, its fallback when the file is missing, broken or
 * partial, BridgeHud's public setters with their ranges, and how presets are found and applied.
 * Each test starts from an emptied game directory and a fresh load, so no settings file exists
 * until a test saves one.
 */
package com.dalviza.fkbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalviza.fkbridge.config.BridgeHudConfig;
import com.dalviza.fkbridge.config.BridgeHudConfig.ColorPreset;
import com.dalviza.fkbridge.config.BridgeHudConfig.CornerPosition;
import com.dalviza.fkbridge.hud.BridgeHud;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings file and BridgeHud's public settings calls; the presets. */
class ConfigTest {

    @BeforeEach
    void freshSettings() throws Exception {
        TestGame.cleanGameDir();
        BridgeHudConfig.load();
    }

    @Test
    void savedSettingsAreReadBack() {
        BridgeHudConfig cfg = BridgeHudConfig.get();
        // applyPreset sets colorPreset and copies the preset's colours into the fields, which the
        // reload checks through keyPressedColor.
        cfg.applyPreset(ColorPreset.RETRO);
        cfg.position = CornerPosition.BOTTOM_LEFT;
        cfg.save();
        BridgeHudConfig.load();
        assertEquals(ColorPreset.RETRO, BridgeHudConfig.get().colorPreset);
        assertEquals(ColorPreset.RETRO.keyPressedColor, BridgeHudConfig.get().keyPressedColor);
        assertEquals(CornerPosition.BOTTOM_LEFT, BridgeHudConfig.get().position);
    }

    @Test
    void missingBrokenAndOldFilesFallBack() throws Exception {
        assertFalse(Files.exists(BridgeHudConfig.getPath()));
        // With no file, get() returns the defaults.
        assertDefaults(BridgeHudConfig.get());

        // A truncated file is not valid JSON; loading it falls back to the defaults without
        // throwing.
        Files.writeString(BridgeHudConfig.getPath(), "{ \"hudScale\": ");
        BridgeHudConfig.load();
        assertDefaults(BridgeHudConfig.get());

        // A file with only some fields keeps them and takes defaults for the rest, except that
        // colorPreset becomes CUSTOM rather than the default CLASSIC.
        Files.writeString(BridgeHudConfig.getPath(), "{ \"keyColor\": 5, \"hudScale\": 2.0 }");
        BridgeHudConfig.load();
        BridgeHudConfig old = BridgeHudConfig.get();
        assertEquals(ColorPreset.CUSTOM, old.colorPreset);
        assertEquals(CornerPosition.TOP_RIGHT, old.position);
        assertEquals(5, old.keyColor);
        assertEquals(2.0, old.hudScale);
    }

    @Test
    void publicSettersSaveAndKeepTheirRanges() {
        // Each setter saves at once, which the reload proves. Out-of-range values are clamped:
        // scale 5 becomes 3.0, x 150 becomes 100 and y -3 becomes 0.
        BridgeHud.setHudScale(5);
        // Setting a custom position also switches the position to CUSTOM.
        BridgeHud.setCustomPosition(150, -3);
        BridgeHud.setRainbowMode(true);
        BridgeHud.setHudEnabled(false);
        BridgeHud.setMouseTrackerEnabled(false);
        BridgeHudConfig.load();
        assertEquals(3.0, BridgeHud.getHudScale());
        assertEquals(100, BridgeHud.getPositionXPercent());
        assertEquals(0, BridgeHud.getPositionYPercent());
        assertEquals(CornerPosition.CUSTOM, BridgeHudConfig.get().position);
        assertTrue(BridgeHud.isRainbowMode() && BridgeHudConfig.get().rainbowBackgroundPressed);
        // After these calls the preset reads CUSTOM.
        assertEquals(ColorPreset.CUSTOM, BridgeHudConfig.get().colorPreset);
        assertFalse(BridgeHud.isHudEnabled() || BridgeHud.isMouseTrackerEnabled());
        // The low end is clamped as well, 0.1 becoming 0.5, so the scale runs from 0.5 to 3.0.
        BridgeHud.setHudScale(0.1);
        assertEquals(0.5, BridgeHud.getHudScale());
    }

    @Test
    void presetsAreFoundByNameAndApplied() {
        // byName accepts the lower-case id or the display name and returns null for any other
        // text.
        assertEquals(ColorPreset.MINT_CREAM, ColorPreset.byName("mint_cream"));
        assertEquals(ColorPreset.MINT_CREAM, ColorPreset.byName("Mint & Cream"));
        assertNull(ColorPreset.byName("nope"));

        BridgeHudConfig cfg = new BridgeHudConfig();
        cfg.keyColor = 0x12345678;
        cfg.rainbowKeyNormal = true;
        // Applying CUSTOM only marks the preset; the colour and rainbow fields keep their values.
        cfg.applyPreset(ColorPreset.CUSTOM);
        assertEquals(ColorPreset.CUSTOM, cfg.colorPreset);
        assertEquals(0x12345678, cfg.keyColor);
        // A named preset overwrites background, shadow and rainbow settings, which clears
        // rainbowKeyNormal.
        cfg.applyPreset(ColorPreset.CLEAN);
        assertEquals(ColorPreset.CLEAN.keyBackgroundColor, cfg.keyBackgroundColor);
        assertTrue(cfg.useCustomTextShadowColor && cfg.keyTextShadow);
        assertFalse(cfg.rainbowKeyNormal);
    }

    /**
     * The defaults are CLASSIC colours, top right and scale 1.0.
     */
    private static void assertDefaults(BridgeHudConfig cfg) {
        assertEquals(ColorPreset.CLASSIC, cfg.colorPreset);
        assertEquals(CornerPosition.TOP_RIGHT, cfg.position);
        assertEquals(1.0, cfg.hudScale);
        assertEquals(ColorPreset.CLASSIC.keyBackgroundColor, cfg.keyBackgroundColor);
    }
}
