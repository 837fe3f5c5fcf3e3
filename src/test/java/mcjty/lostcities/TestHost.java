/*
 * Writes a config that gives one profile to the named dimensions, then creates a ConsoleHost on
 * that directory whose printed lines land in one shared list. run clears the list before each chat
 * line, so its result holds that line's output only, and text joins the same lines with newlines.
 * The other helpers reach the overworld and its dimension info, turn part coordinates into world
 * positions, and find a turned building near the spawn.
 */
package mcjty.lostcities;

import consolehost.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import mcjty.lostcities.setup.Registration;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.lost.BuildingInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Boots the console host's server in-process, with the settings given, and runs chat lines. */
public final class TestHost {
    public final Path dir;
    public final ConsoleHost host;
    /**
     * The host's print callback fills this list, and it is emptied at the start of every run.
     */
    private final List<String> output = new ArrayList<>();

    /** The settings give that profile to those dimensions (ids such as overworld, split by spaces) alone. */
    public TestHost(Path dir, boolean editMode, String dimensions, String profile) throws Exception {
        this.dir = dir;
        Files.createDirectories(dir.resolve("config"));
        // For dimensions "overworld the_nether" and profile "default" this writes {"editmode":
        // true, "dimensions": {"minecraft:overworld": "default", "minecraft:the_nether":
        // "default"}}. Ids are not escaped, so they must not contain quotes.
        Files.writeString(dir.resolve("config/lostcities.json"), "{\"editmode\": " + editMode + ", \"dimensions\": {"
                + Arrays.stream(dimensions.split(" ")).map(id -> "\"minecraft:" + id + "\": \"" + profile + "\"").collect(Collectors.joining(", ")) + "}}");
        // The config is written first, so it already exists when the host is created on the same
        // directory.
        host = new ConsoleHost(dir, 1L, LostCities.class.getName(), output::add);
    }

    /** The lines printed for one chat line. */
    public List<String> run(String line) {
        output.clear();
        host.handle(line);
        // The result is a copy, so the next run's clear cannot empty a list that was already
        // handed back.
        return List.copyOf(output);
    }

    public String text(String line) {
        return String.join("\n", run(line));
    }

    public ServerLevel overworld() {
        return host.server.m_129783_();
    }

    public IDimensionInfo info() {
        return Registration.LOSTCITY_FEATURE.get().getDimensionInfo(overworld());
    }

    /** The world position of a part's source cell x, z at height y, in that building's chunk. */
    public static BlockPos cell(BuildingInfo info, int x, int y, int z) {
        // The building's transform turns source x, z into an offset inside the chunk, and the
        // chunk origin (chunk times 16) is added; y passes through. For example, chunk -1 with
        // offset 1 gives x = -15.
        return new BlockPos(info.coord.chunkX() * 16 + info.transform.rotateX(x, z), y, info.coord.chunkZ() * 16 + info.transform.rotateZ(x, z));
    }

    /** The nearest chunk to the spawn, within the loaded ones, whose building is turned 90 degrees or more. */
    public BuildingInfo rotatedBuilding() {
        // Searches squares of growing radius r up to the view distance. Each square rescans the
        // inner chunks, but the first match still has the smallest r, and the order inside one
        // square runs x then z.
        for (int r = 0; r <= ConsoleHost.VIEW_DISTANCE; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    BuildingInfo info = BuildingInfo.getBuildingInfo(new ChunkCoord(overworld().m_46472_(), x, z), info());
                    // Transform ordinal 0 is treated as unturned, and any later ordinal counts.
                    if (info.hasBuilding && info.transform.ordinal() > 0) {
                        return info;
                    }
                }
            }
        }
        // Reached only when no loaded chunk holds a turned building.
        throw new IllegalStateException("no rotated building near the spawn");
    }
}
