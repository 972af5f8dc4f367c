package com.dalviza.fkbridge.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dalviza.fkbridge.FlashbackKeystrokesBridge;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * HUD configuration for the Flashback Keystrokes Bridge.
 *
 * <p>Config is saved to {@code flashback-keystrokes-bridge-hud.json} in the
 * standard Fabric config directory and loaded automatically on first access.
 */
public class BridgeHudConfig {

    // -------------------------------------------------------------------------
    // Position types
    // -------------------------------------------------------------------------

    /**
     * CUSTOM places the HUD using customPositionXPercent and customPositionYPercent.
     */
    public enum CornerPosition {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CUSTOM
    }

    // -------------------------------------------------------------------------
    // Color presets
    // -------------------------------------------------------------------------

    public enum ColorPreset {
        CLASSIC("Classic",
                0xFFFFFFFF, 0xAA000000, 0xFF000000, 0xAAFFFFFF),
        INVERTED("Inverted",
                0xFF000000, 0xAAFFFFFF, 0xFFFFFFFF, 0xAA000000),
        CLEAN("Clean",
                0xFFFFFFFF, 0x00FFFFFF, 0xFF000000, 0x00FFFFFF,
                true, true, true, 0xFF000000, 0xFFFFFFFF),
        BEEHIVE("Beehive",
                0xFFFFD000, 0xFF000000, 0xFF000000, 0xFFFFD000),
        MINT_CREAM("Mint & Cream",
                0xFF00A896, 0xFFF0F3BD, 0xFF05668D, 0xFF02C39A),
        CYBER_GRAPE("Cyber Grape",
                0xFFC7EDE4, 0xFF820B8A, 0xFF672A4E, 0xFFAF9AB2),
        VIBRANT_MANGO("Vibrant Mango",
                0xFF4200FF, 0xFFFFBC42, 0xFF000000, 0xFFD81159),
        DIRT("Dirt",
                0xFF753A38, 0xFFA1BA5A, 0xFFC4DF96, 0xFF633332),
        RETRO("Retro",
                0xFFA71D31, 0xFFF1F0CC, 0xFF3F0D12, 0xFFD5BF86),
        /**
         * These all-zero values are never copied, because applyPreset returns early for CUSTOM.
         */
        CUSTOM("Custom",
                0x00000000, 0x00000000, 0x00000000, 0x00000000); // placeholder

        public final String displayName;

        /** Text color — normal state */
        public final int keyColor;
        /** Background color — normal state */
        public final int keyBackgroundColor;
        /** Text color — pressed state */
        public final int keyPressedColor;
        /** Background color — pressed state */
        public final int keyPressedBackgroundColor;

        /** Whether text uses a drop-shadow (normal state) */
        public final boolean keyTextShadow;
        /** Whether text uses a drop-shadow (pressed state) */
        public final boolean keyPressedTextShadow;
        /** Whether the shadow colors below are used */
        public final boolean useCustomTextShadowColor;
        /** Shadow color for normal state */
        public final int keyTextShadowColor;
        /** Shadow color for pressed state */
        public final int keyPressedTextShadowColor;

        /**
         * Presets built with four colors have both shadows off, custom shadow colors off, and
         * opaque black shadow colors.
         */
        ColorPreset(String displayName,
                    int keyColor, int keyBackgroundColor,
                    int keyPressedColor, int keyPressedBackgroundColor) {
            this(displayName, keyColor, keyBackgroundColor, keyPressedColor, keyPressedBackgroundColor,
                    false, false, false, 0xFF000000, 0xFF000000);
        }

        ColorPreset(String displayName,
                    int keyColor, int keyBackgroundColor,
                    int keyPressedColor, int keyPressedBackgroundColor,
                    boolean keyTextShadow, boolean keyPressedTextShadow,
                    boolean useCustomTextShadowColor,
                    int keyTextShadowColor, int keyPressedTextShadowColor) {
            this.displayName               = displayName;
            this.keyColor                  = keyColor;
            this.keyBackgroundColor        = keyBackgroundColor;
            this.keyPressedColor           = keyPressedColor;
            this.keyPressedBackgroundColor = keyPressedBackgroundColor;
            this.keyTextShadow             = keyTextShadow;
            this.keyPressedTextShadow      = keyPressedTextShadow;
            this.useCustomTextShadowColor  = useCustomTextShadowColor;
            this.keyTextShadowColor        = keyTextShadowColor;
            this.keyPressedTextShadowColor = keyPressedTextShadowColor;
        }

        public boolean isCustom() {
            return this == CUSTOM;
        }

        /**
         * Matching is case-insensitive on either the constant name or the display name, so
         * "MINT_CREAM" and "mint & cream" both match. Returns null when nothing matches.
         */
        public static ColorPreset byName(String name) {
            for (ColorPreset p : values()) {
                if (p.name().equalsIgnoreCase(name) || p.displayName.equalsIgnoreCase(name)) {
                    return p;
                }
            }
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Fields — core layout
    // -------------------------------------------------------------------------

    public CornerPosition position            = CornerPosition.TOP_RIGHT;
    /** Horizontal position in percent, for the custom position */
    public double customPositionXPercent = 50;
    /** Vertical position in percent, for the custom position */
    public double customPositionYPercent = 50;
    /** Scale factor */
    public double hudScale            = 1.0;

    // -------------------------------------------------------------------------
    // Fields — colors (CLASSIC preset as default)
    // -------------------------------------------------------------------------

    // These defaults equal the CLASSIC preset, so a fresh config is consistent with colorPreset =
    // CLASSIC.
    public int keyColor               = 0xFFFFFFFF;
    public int keyBackgroundColor     = 0xAA000000;
    public int keyPressedColor        = 0xFF000000;
    public int keyPressedBackgroundColor = 0xAAFFFFFF;

    public boolean keyTextShadow      = false;
    public boolean keyPressedTextShadow = false;
    public boolean useCustomTextShadowColor = false;
    public int keyTextShadowColor     = 0xFF000000;
    public int keyPressedTextShadowColor = 0xFF000000;

    // -------------------------------------------------------------------------
    // Fields — animation / visibility
    // -------------------------------------------------------------------------

    public boolean pressAnimation     = true;
    public boolean showSneakSprintRow = true;
    
    // -------------------------------------------------------------------------
    // Fields — color preset system
    // -------------------------------------------------------------------------
    
    /** Active color preset. {@link ColorPreset#CUSTOM} means user-customized. */
    public ColorPreset colorPreset          = ColorPreset.CLASSIC;
    
    /**
     * Per-element rainbow color toggles.
     */
    public boolean rainbowKeyNormal         = false;
    public boolean rainbowKeyPressed        = false;
    public boolean rainbowBackgroundNormal  = false;
    public boolean rainbowBackgroundPressed = false;
    public boolean rainbowKeyTextShadow     = false;
    public boolean rainbowKeyPressedTextShadow = false;
    
    /** Speed of rainbow color cycling */
    public double rainbowSpeed              = 1.0;

    // -------------------------------------------------------------------------
    // Fields — master enabled toggle (whole HUD on/off)
    // -------------------------------------------------------------------------

    /** Master toggle for the HUD. */
    public boolean hudEnabled         = true;

    // -------------------------------------------------------------------------
    // Fields — mouse tracker toggle
    // -------------------------------------------------------------------------

    /** Toggle for the mouse tracker. */
    public boolean mouseTrackerEnabled = true;

    // -------------------------------------------------------------------------
    // Instance / IO
    // -------------------------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("flashback-keystrokes-bridge-hud.json");

    /**
     * The instance is created lazily on the first get() and is not guarded against concurrent
     * first access.
     */
    private static BridgeHudConfig instance;

    public static BridgeHudConfig get() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    /**
     * Synchronizes the HUD config with Clean Keystrokes by copying the values of
     * fields that exist under the same name in both configs.
     */
    public static void syncWithCleanKeystrokes() {
        try {
            // The class is looked up by reflection, so Clean Keystrokes is optional. If it is
            // absent, ClassNotFoundException ends the sync silently.
            Class<?> ckConfigClass = Class.forName("com.clean.keystrokes.display.config.KeystrokeConfig");
            
            // Get the Clean Keystrokes instance
            Object ckConfigInstance = ckConfigClass.getMethod("get").invoke(null);
            if (ckConfigInstance == null) {
                return; // Clean Keystrokes not initialized yet
            }
            
            // Sync all matching fields
            BridgeHudConfig bridgeCfg = get();
            
            // Fields are copied purely by name. A same-named field with an incompatible type makes
            // set() throw, which the outer catch logs, and the remaining fields are then not
            // synced.
            for (Field ckField : ckConfigClass.getDeclaredFields()) {
                if (Modifier.isStatic(ckField.getModifiers()) || Modifier.isFinal(ckField.getModifiers())) {
                    continue;
                }
                
                try {
                    ckField.setAccessible(true);
                    
                    String fieldName = ckField.getName();
                    Field bridgeField = BridgeHudConfig.class.getDeclaredField(fieldName);
                    bridgeField.setAccessible(true);
                    
                    // Copy value from Clean Keystrokes to Bridge
                    Object value = ckField.get(ckConfigInstance);
                    // Null values in Clean Keystrokes never overwrite bridge fields.
                    if (value != null) {
                        // Handle enum types specially - they're defined in different classes
                        if (ckField.getType().isEnum()) {
                            // Convert enum by name
                            String enumName = ((Enum<?>) value).name();
                            Class<?> bridgeEnumType = bridgeField.getType();
                            
                            // Find matching enum constant in bridge
                            for (Object bridgeEnumConstant : bridgeEnumType.getEnumConstants()) {
                                // Enums from the two mods are different types, so they are mapped
                                // by constant name. If no constant has that name, the bridge field
                                // keeps its value.
                                if (((Enum<?>) bridgeEnumConstant).name().equals(enumName)) {
                                    bridgeField.set(bridgeCfg, bridgeEnumConstant);
                                    break;
                                }
                            }
                        } else {
                            bridgeField.set(bridgeCfg, value);
                        }
                    }
                } catch (NoSuchFieldException e) {
                    // Field doesn't exist in BridgeHudConfig, skip it
                }
            }
        } catch (ClassNotFoundException e) {
            // Clean Keystrokes is not installed, this is fine
        } catch (Exception e) {
            FlashbackKeystrokesBridge.LOGGER.error("Failed to sync config with Clean Keystrokes", e);
        }
    }

    public static Path getPath() {
        return PATH;
    }

    public static void load() {
        if (Files.exists(PATH)) {
            try {
                // Gson returns null for an empty file, and fields absent from the JSON keep their
                // initializer values.
                JsonObject json = GSON.fromJson(Files.readString(PATH), JsonObject.class);
                instance = GSON.fromJson(json, BridgeHudConfig.class);
                if (instance == null) {
                    instance = new BridgeHudConfig();
                }
                // Ensure colorPreset is set after old config migration. An absent key keeps the
                // initializer's CLASSIC, so the file itself is asked whether it has one.
                if (instance.colorPreset == null || (json != null && !json.has("colorPreset"))) {
                    // A config without a preset becomes CUSTOM, so the stored colors are kept and
                    // never replaced by a preset.
                    instance.colorPreset = ColorPreset.CUSTOM;
                }
                // Ensure position is not null
                if (instance.position == null) {
                    instance.position = CornerPosition.TOP_RIGHT;
                }
                // Returning here skips the default construction below, so a successfully read
                // config is not replaced.
                return;
            } catch (IOException | JsonParseException e) {
                FlashbackKeystrokesBridge.LOGGER.error("Gagal membaca config HUD bridge '{}'. Pakai default.", PATH, e);
            }
        }
        // On a missing or unreadable file, defaults are used in memory only. The file is left
        // untouched until save().
        instance = new BridgeHudConfig();
    }

    public void save() {
        try {
            Files.writeString(PATH, GSON.toJson(this));
        } catch (IOException e) {
            FlashbackKeystrokesBridge.LOGGER.error("Gagal menyimpan config HUD bridge '{}'.", PATH, e);
        }
        // The values are pushed to Clean Keystrokes even when writing the bridge file failed.
        writeAllToCleanKeystrokes();
    }

    /**
     * Writes all matching field values back to Clean Keystrokes' config.
     * Only writes if fields actually differ.
     */
    public void writeAllToCleanKeystrokes() {
        try {
            Class<?> ckConfigClass = Class.forName("com.clean.keystrokes.display.config.KeystrokeConfig");
            Object ckConfigInstance = ckConfigClass.getMethod("get").invoke(null);
            if (ckConfigInstance == null) {
                return;
            }
            
            boolean modified = false;
            for (Field bridgeField : BridgeHudConfig.class.getDeclaredFields()) {
                // Static and final fields, such as GSON, PATH and instance, are never copied.
                if (Modifier.isStatic(bridgeField.getModifiers()) || Modifier.isFinal(bridgeField.getModifiers())) {
                    continue;
                }
                
                String fieldName = bridgeField.getName();
                
                // Skip bridge-only fields
                if (fieldName.equals("hudEnabled") || fieldName.equals("mouseTrackerEnabled")) {
                    continue;
                }
                
                try {
                    Field ckField = ckConfigClass.getDeclaredField(fieldName);
                    ckField.setAccessible(true);
                    bridgeField.setAccessible(true);
                    
                    Object value = bridgeField.get(this);
                    if (value != null) {
                        Object ckValue = ckField.get(ckConfigInstance);
                        
                        if (bridgeField.getType().isEnum()) {
                            String enumName = ((Enum<?>) value).name();
                            // A null value on the Clean Keystrokes side maps to an empty name,
                            // which never equals a real constant name, so the value is always
                            // written.
                            String ckEnumName = ckValue != null ? ((Enum<?>) ckValue).name() : "";
                            
                            if (!enumName.equals(ckEnumName)) {
                                // Clean Keystrokes uses a different enum type, need to map by name
                                Class<?> ckEnumType = ckField.getType();
                                
                                for (Object ckEnumConstant : ckEnumType.getEnumConstants()) {
                                    if (((Enum<?>) ckEnumConstant).name().equals(enumName)) {
                                        ckField.set(ckConfigInstance, ckEnumConstant);
                                        modified = true;
                                        break;
                                    }
                                }
                            }
                        } else if (!value.equals(ckValue)) {
                            ckField.set(ckConfigInstance, value);
                            modified = true;
                        }
                    }
                } catch (NoSuchFieldException e) {
                    // Field doesn't exist in Clean Keystrokes, skip it
                }
            }
            
            // Clean Keystrokes' save is invoked only when at least one field changed.
            if (modified) {
                ckConfigClass.getMethod("save").invoke(ckConfigInstance);
            }
        } catch (ClassNotFoundException e) {
            // Clean Keystrokes is not installed, this is fine
        } catch (Exception e) {
            FlashbackKeystrokesBridge.LOGGER.error("Failed to write all config to Clean Keystrokes", e);
        }
    }

    /**
     * Applies the given preset's colors to the config fields and marks
     * {@link #colorPreset} accordingly. If the preset is {@link ColorPreset#CUSTOM},
     * only {@link #colorPreset} is updated.
     *
     * @param preset the preset to apply
     */
    public void applyPreset(ColorPreset preset) {
        // A null preset changes nothing. CUSTOM only switches the marker and keeps the current
        // colors.
        if (preset == null || preset.isCustom()) {
            if (preset != null) {
                this.colorPreset = preset;
            }
            return;
        }
        this.colorPreset = preset;
        this.keyColor                = preset.keyColor;
        this.keyBackgroundColor      = preset.keyBackgroundColor;
        this.keyPressedColor         = preset.keyPressedColor;
        this.keyPressedBackgroundColor = preset.keyPressedBackgroundColor;
        this.keyTextShadow           = preset.keyTextShadow;
        this.keyPressedTextShadow    = preset.keyPressedTextShadow;
        this.useCustomTextShadowColor = preset.useCustomTextShadowColor;
        this.keyTextShadowColor      = preset.keyTextShadowColor;
        this.keyPressedTextShadowColor = preset.keyPressedTextShadowColor;
        // Reset the key and background rainbow toggles when switching to a non-custom preset
        rainbowKeyNormal         = false;
        rainbowKeyPressed        = false;
        rainbowBackgroundNormal  = false;
        rainbowBackgroundPressed = false;
    }
}
