// Stand-in for Architectury's Platform (not the real library): the config folder and the mods the host loads.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.Set;

public final class Platform {
    /** The mods the stand-in host runs with. */
    private static final Set<String> LOADED_MODS =
            Set.of("minecraft", "fabricloader", "architectury", "cobblemon", "cobblemonminigames");

    private Platform() {
    }

    /** The system property {@code arcade.configDir} when set, else {@code config} under the working directory. */
    public static Path getConfigFolder() {
        String dir = System.getProperty("arcade.configDir");
        if (dir != null && !dir.isEmpty()) {
            return Path.of(dir).toAbsolutePath();
        }
        return Path.of("").toAbsolutePath().resolve("config");
    }

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }
}
