package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader: the game directory is the working directory, or the one that the
 * system property gameDir names; its config folder is made at start.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();
}

final class StandInLoader implements FabricLoader {
    static final StandInLoader INSTANCE = new StandInLoader();
    private final Path gameDir = Path.of(System.getProperty("gameDir", "")).toAbsolutePath();

    private StandInLoader() {
        try {
            Files.createDirectories(getConfigDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
