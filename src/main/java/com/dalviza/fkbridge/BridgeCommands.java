/*
 * Registers the client-side /fkbridge command tree and handles each subcommand in a static method
 * that returns 1 on success and 0 when it rejects the input. list and use share the cached
 * lastListedFiles snapshot, so the numbers that list prints are the positions that use expects.
 * use and auto change the manual override in KeystrokeBridgeState, then call
 * KeystrokePlaybackData.forceReload so the next load pass resolves the sidecar file and reads it
 * again. style, scale and position edit the shared BridgeHudConfig object and save it at once.
 */
package com.dalviza.fkbridge;

import com.dalviza.fkbridge.config.BridgeHudConfig;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

public class BridgeCommands {

    /**
     * Snapshot from the most recent list, newest file first, or filled by use when it is empty. It
     * is not refreshed when files change on disk, so use picks by position in this snapshot.
     */
    private static List<Path> lastListedFiles = List.of();

    public static void register() {
        // The argument types already require nomor >= 1 and a scale between 0.5 and 2.0, so
        // Brigadier rejects out-of-range input before any handler runs.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("fkbridge")
                        .then(ClientCommandManager.literal("list")
                                .executes(BridgeCommands::runList))
                        .then(ClientCommandManager.literal("auto")
                                .executes(BridgeCommands::runAuto))
                        .then(ClientCommandManager.literal("status")
                                .executes(BridgeCommands::runStatus))
                        .then(ClientCommandManager.literal("use")
                                .then(ClientCommandManager.argument("nomor", IntegerArgumentType.integer(1))
                                        .executes(BridgeCommands::runUse)))
                        .then(ClientCommandManager.literal("style")
                                .then(ClientCommandManager.argument("preset", StringArgumentType.word())
                                        .executes(BridgeCommands::runStyle)))
                        .then(ClientCommandManager.literal("stylelist")
                                .executes(BridgeCommands::runStyleList))
                        .then(ClientCommandManager.literal("scale")
                                .then(ClientCommandManager.argument("value", DoubleArgumentType.doubleArg(0.5, 2.0))
                                        .executes(BridgeCommands::runScale)))
                        .then(ClientCommandManager.literal("position")
                                .then(ClientCommandManager.argument("corner", StringArgumentType.word())
                                        .executes(BridgeCommands::runPosition)))
        ));
    }

    private static int runList(CommandContext<FabricClientCommandSource> ctx) {
        // Each list replaces the snapshot, so the numbers given to use afterwards refer to this
        // listing.
        lastListedFiles = KeystrokeBridgeState.listAllSidecarFiles();
        FabricClientCommandSource src = ctx.getSource();

        if (lastListedFiles.isEmpty()) {
            src.sendFeedback(class_2561.method_43470("Belum ada file rekaman keystroke tersimpan."));
            return 1;
        }

        src.sendFeedback(class_2561.method_43470("Daftar rekaman keystroke (terbaru di atas):"));
        for (int i = 0; i < lastListedFiles.size(); i++) {
            // Numbering starts at one: with three files the lines read 1., 2. and 3., and runUse
            // subtracts one to get back to the list index.
            src.sendFeedback(class_2561.method_43470((i + 1) + ". " + lastListedFiles.get(i).getFileName()));
        }
        src.sendFeedback(class_2561.method_43470("Pakai /fkbridge use <nomor> untuk memilih manual."));
        return 1;
    }

    private static int runUse(CommandContext<FabricClientCommandSource> ctx) {
        int n = IntegerArgumentType.getInteger(ctx, "nomor");
        FabricClientCommandSource src = ctx.getSource();

        // If use runs before any list, or the last list was empty, the snapshot is filled here so
        // the number can still be matched against the current folder contents.
        if (lastListedFiles.isEmpty()) {
            lastListedFiles = KeystrokeBridgeState.listAllSidecarFiles();
        }

        // Given the argument minimum, only the upper bound can fail here: with three files, nomor
        // 4 gives this error and returns 0 without touching the override.
        if (n < 1 || n > lastListedFiles.size()) {
            src.sendError(class_2561.method_43470("Nomor tidak valid. Jalankan /fkbridge list dulu."));
            return 0;
        }

        Path chosen = lastListedFiles.get(n - 1);
        KeystrokeBridgeState.setManualOverride(chosen);
        // Clearing the loaded path makes the next ensureLoadedForCurrentPlayback read the file
        // again, even when the chosen path is the one already loaded.
        KeystrokePlaybackData.forceReload();
        src.sendFeedback(class_2561.method_43470("Sekarang memakai: " + chosen.getFileName()));
        return 1;
    }

    private static int runAuto(CommandContext<FabricClientCommandSource> ctx) {
        // With the override gone, resolution falls back to the file that matches the playback
        // UUID, then to the newest sidecar file.
        KeystrokeBridgeState.clearManualOverride();
        KeystrokePlaybackData.forceReload();
        ctx.getSource().sendFeedback(class_2561.method_43470("Kembali ke mode pencocokan otomatis."));
        return 1;
    }

    private static int runStatus(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource src = ctx.getSource();
        // This is null right after use or auto until the next load pass runs. It stays set to the
        // path even when reading that file failed.
        Path loaded = KeystrokePlaybackData.getLoadedFile();
        if (loaded == null) {
            src.sendFeedback(class_2561.method_43470("Belum ada data keystroke yang dimuat untuk replay saat ini."));
        } else {
            src.sendFeedback(class_2561.method_43470("Sedang memakai: " + loaded.getFileName()));
        }
        return 1;
    }

    private static int runStyle(CommandContext<FabricClientCommandSource> ctx) {
        String name = StringArgumentType.getString(ctx, "preset");
        FabricClientCommandSource src = ctx.getSource();
        BridgeHudConfig.ColorPreset preset = BridgeHudConfig.ColorPreset.byName(name);

        // Unknown names and the custom preset are both refused; stylelist also hides the custom
        // preset.
        if (preset == null || preset.isCustom()) {
            src.sendError(class_2561.method_43470("Preset '" + name + "' tidak dikenal. Jalankan /fkbridge stylelist untuk lihat pilihan."));
            return 0;
        }

        BridgeHudConfig cfg = BridgeHudConfig.get();
        cfg.applyPreset(preset);
        cfg.save();
        src.sendFeedback(class_2561.method_43470("Tampilan HUD keystroke sekarang pakai preset: " + preset.displayName));
        return 1;
    }

    private static int runStyleList(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource src = ctx.getSource();
        src.sendFeedback(class_2561.method_43470("Preset warna HUD keystroke yang tersedia:"));
        for (BridgeHudConfig.ColorPreset preset : BridgeHudConfig.ColorPreset.values()) {
            // The custom preset is skipped here, matching runStyle, which refuses it. Names are
            // printed in lower case.
            if (!preset.isCustom()) {
                src.sendFeedback(class_2561.method_43470("- " + preset.name().toLowerCase() + " (" + preset.displayName + ")"));
            }
        }
        src.sendFeedback(class_2561.method_43470("Pakai /fkbridge style <nama> untuk menerapkan, misalnya /fkbridge style classic"));
        return 1;
    }

    private static int runScale(CommandContext<FabricClientCommandSource> ctx) {
        double value = DoubleArgumentType.getDouble(ctx, "value");
        BridgeHudConfig cfg = BridgeHudConfig.get();
        cfg.hudScale = value;
        cfg.save();
        ctx.getSource().sendFeedback(class_2561.method_43470("Skala HUD keystroke diset ke " + value + "x"));
        return 1;
    }

    private static int runPosition(CommandContext<FabricClientCommandSource> ctx) {
        String raw = StringArgumentType.getString(ctx, "corner");
        FabricClientCommandSource src = ctx.getSource();
        BridgeHudConfig.CornerPosition corner;
        try {
            // The input is upper-cased and dashes become underscores, so "top-left" and "Top_Left"
            // both become TOP_LEFT. A name that matches no constant makes valueOf throw
            // IllegalArgumentException, which is caught below to list the choices.
            corner = BridgeHudConfig.CornerPosition.valueOf(raw.toUpperCase().replace('-', '_'));
        } catch (IllegalArgumentException e) {
            src.sendError(class_2561.method_43470("Posisi tidak dikenal. Pilihan: top_left, top_right, bottom_left, bottom_right, custom"));
            return 0;
        }
        BridgeHudConfig cfg = BridgeHudConfig.get();
        cfg.position = corner;
        cfg.save();
        src.sendFeedback(class_2561.method_43470("Posisi HUD keystroke diset ke: " + corner.name().toLowerCase()));
        return 1;
    }
}
