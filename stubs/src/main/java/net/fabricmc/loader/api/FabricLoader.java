// Stand-in for the Fabric loader (FabricLoader): only what this mod calls, plus a switch for tests.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** Mod id -> version string of the mods present in the stand-in run. */
    private final Map<String, String> mods = new LinkedHashMap<>();

    private FabricLoader() {
        // A fixed mod list stands in for the mods the real loader discovers at launch.
        mods.put("eclipse_core_client", "1.0.0");
        mods.put("cobblemon", "1.6.1");
        mods.put("cloth-config", "15.0.140");
        mods.put("modmenu", "11.0.3");
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config folder: {@code <run folder>/config}, the run folder being {@code -Dstandin.runDir} (default {@code run/}). */
    public Path getConfigDir() {
        Path dir = Paths.get(System.getProperty("standin.runDir", "run")).resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        String version = mods.get(id);
        if (version == null) return Optional.empty();
        Version parsed = parse(version);
        return Optional.of(() -> () -> parsed);
    }

    /** Host/test switch: marks a mod (e.g. "bobby", "flashback", "xaerominimap") present or absent. */
    public static void standinSetModLoaded(String id, boolean loaded) {
        if (loaded) INSTANCE.mods.putIfAbsent(id, "1.0.0");
        else INSTANCE.mods.remove(id);
    }

    /** Dotted numeric versions are semantic; anything else is a plain version. */
    private static Version parse(String version) {
        // Text after the first '-' or '+' is dropped, so 1.0.0-beta loses its pre-release part
        // here, while Fabric's parser keeps it.
        String core = version.split("[-+]", 2)[0];
        List<Integer> parts = new ArrayList<>();
        for (String p : core.split("\\.")) {
            try {
                parts.add(Integer.parseInt(p));
            } catch (NumberFormatException e) {
                return new Version() {
                    @Override
                    public String toString() {
                        return version;
                    }
                };
            }
        }
        return new SemanticVersion() {
            @Override
            public int getVersionComponentCount() {
                return parts.size();
            }

            @Override
            public int getVersionComponent(int pos) {
                return pos < parts.size() ? parts.get(pos) : 0;
            }

            @Override
            public String toString() {
                return version;
            }
        };
    }
}
