/*
 * Reads the mod's JSON settings from the game's config folder and parses them into this record
 * with Gson. When the file does not exist yet, it is first written with edit mode off and only the
 * overworld mapped to the default profile.
 */
package mcjty.lostcities.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The settings in config/lostcities.json: whether worlds are created in edit mode, and the profile
 * of each dimension by id. The file is written with its defaults on the first start.
 */
public record Config(boolean editmode, Map<String, String> dimensions) {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Config load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("lostcities.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(new Config(false, Map.of("minecraft:overworld", "default"))));
            }
            return GSON.fromJson(Files.readString(file), Config.class);
        } catch (IOException e) {
            // Rethrown unchecked, so callers such as a field initializer need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
