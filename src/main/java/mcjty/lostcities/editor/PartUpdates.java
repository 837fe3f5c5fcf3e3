/*
 * Manages the folder of staged part and palette files that exported edits go to. Every read and
 * write goes through file(), which maps a resource id to its path under a base folder. They also
 * all use one pretty-printing Gson, so json() yields exactly the text a saved file holds.
 * Conflicting alternatives are written beside the data folder under conflicts/, and archive()
 * moves finished parts out under archive/.
 */
package mcjty.lostcities.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Stream;

import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The lostcities-updates workspace in the game directory. Staged files live under
 * data/<namespace>/lostcities/parts|palettes/<path>.json, the layout of a data pack.
 */
public final class PartUpdates {
    /**
     * HTML escaping is off, so characters such as '=' in block-state strings like
     * "minecraft:stairs[facing=north]" stay literal in the files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String PARTS = "parts";
    private static final String PALETTES = "palettes";

    public record Archive(int files, Path directory) {}

    private final Path root;

    private PartUpdates(Path root) {
        this.root = root;
    }

    public static PartUpdates open() {
        return new PartUpdates(FMLPaths.GAMEDIR.get().resolve("lostcities-updates"));
    }

    public Path dataDirectory() {
        return root.resolve("data");
    }

    /** The staged part, or null when none is staged. */
    public BuildingPartRE read(ResourceLocation id) throws IOException {
        return load(file(dataDirectory(), id, PARTS), BuildingPartRE.class);
    }

    public void write(ResourceLocation id, BuildingPartRE part) throws IOException {
        save(file(dataDirectory(), id, PARTS), part);
    }

    /** Writes one alternative of a conflicting part under conflicts/<alternative>/, in the layout of data/. */
    public void writeConflict(ResourceLocation id, String alternative, BuildingPartRE part) throws IOException {
        save(file(root.resolve("conflicts").resolve(alternative), id, PARTS), part);
    }

    public boolean hasPalettes() throws IOException {
        if (!Files.isDirectory(dataDirectory())) {
            return false;
        }
        try (Stream<Path> files = Files.walk(dataDirectory())) {
            // Paths are taken relative to data/, so name index 2 is the kind folder, and more than
            // three names means a file below it. For example,
            // lostcities/lostcities/palettes/x.json has four names and counts.
            return files.map(dataDirectory()::relativize)
                    .anyMatch(file -> file.getNameCount() > 3 && file.getName(2).toString().equals(PALETTES)
                            && file.toString().endsWith(".json"));
        }
    }

    /** The staged palette, or null when none is staged. */
    public PaletteRE readPalette(ResourceLocation id) throws IOException {
        return load(file(dataDirectory(), id, PALETTES), PaletteRE.class);
    }

    public void writePalette(ResourceLocation id, PaletteRE palette) throws IOException {
        save(file(dataDirectory(), id, PALETTES), palette);
    }

    /** Moves the staged files of these parts into a new folder under archive/, keeping their layout. */
    public Archive archive(List<ResourceLocation> parts) throws IOException {
        // The folder is named by the current time to the second. A second archive in the same
        // second gets -2, -3 and so on appended.
        Path base = root.resolve("archive").resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));
        Path directory = base;
        for (int n = 2; Files.exists(directory); n++) {
            directory = Path.of(base + "-" + n);
        }
        int files = 0;
        // Duplicate ids are dropped while keeping order, and ids with no staged file are skipped,
        // so the count can be lower than the list size.
        for (ResourceLocation id : new LinkedHashSet<>(parts)) {
            Path source = file(dataDirectory(), id, PARTS);
            if (Files.exists(source)) {
                // Relativising against the root keeps the data/... layout inside the archive
                // folder.
                Path target = directory.resolve(root.relativize(source));
                Files.createDirectories(target.getParent());
                Files.move(source, target);
                files++;
            }
        }
        return new Archive(files, directory);
    }

    /** The file's text as this workspace writes it, to tell whether a part changed. */
    static String json(Object asset) {
        return GSON.toJson(asset);
    }

    private static Path file(Path base, ResourceLocation id, String kind) {
        return base.resolve(id.getNamespace()).resolve("lostcities").resolve(kind).resolve(id.getPath() + ".json");
    }

    private static <T> T load(Path file, Class<T> type) throws IOException {
        // A missing file reads as null. A file that Gson parses to null, such as an empty one, is
        // reported as an error instead.
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            T asset = GSON.fromJson(reader, type);
            if (asset == null) {
                throw new IOException("empty file " + file);
            }
            return asset;
        }
    }

    private static void save(Path file, Object asset) throws IOException {
        Files.createDirectories(file.getParent());
        // writeString creates or truncates the file, so saving replaces any earlier staged
        // version.
        Files.writeString(file, json(asset));
    }
}
