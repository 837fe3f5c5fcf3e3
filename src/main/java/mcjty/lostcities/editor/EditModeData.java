/*
 * Keeps, for each chunk coordinate, the list of part names and y levels recorded there, as saved
 * world data. getData finds or creates the single instance through the server's overworld.
 * recordParts replaces or drops a chunk's list and marks the data for saving via m_77762_. m_7176_
 * writes the map as one flat list with one tag per part, and the CompoundTag constructor rebuilds
 * the map from that list.
 */
package mcjty.lostcities.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.varia.WorldTools;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Editor metadata stored once per save, in the overworld's data storage.
 */
public class EditModeData extends SavedData {

    public static final String NAME = "LostCityEditData";

    /**
     * One recorded part: its name as written in the placement, and the y level it was placed at.
     */
    public record PartData(String partName, int y) {}

    /**
     * A chunk with no recorded parts has no key here, because recordParts removes the entry
     * instead of storing an empty list.
     */
    private final Map<ChunkCoord, List<PartData>> partData = new HashMap<>();

    @Nonnull
    public static EditModeData getData() {
        return getData(WorldTools.getOverworld());
    }

    public static EditModeData getData(ServerLevel level) {
        // Whatever level is passed, the lookup goes through its server to the overworld's storage,
        // so every dimension shares one instance.
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        // Loads the data from the named file when it exists, otherwise creates an empty instance
        // with the no-argument constructor.
        return storage.m_164861_(EditModeData::new, EditModeData::new, NAME);
    }

    public EditModeData() {
    }

    /**
     * Rebuilds the map from the flat list written by m_7176_, where each entry carries its own
     * chunk coordinate.
     */
    public EditModeData(CompoundTag nbt) {
        // 10 is the compound tag type
        ListTag data = nbt.m_128437_("data", 10);
        for (Tag t : data) {
            CompoundTag pdTag = (CompoundTag) t;
            // Entries with the same coordinate are grouped again in list order, which keeps the
            // part order of each chunk.
            partData.computeIfAbsent(readCoord(pdTag), p -> new ArrayList<>())
                    .add(new PartData(pdTag.m_128461_("part"), pdTag.m_128451_("y")));
        }
    }

    /**
     * Replaces the whole list for the chunk with the caller's list itself, not a copy. An empty
     * list removes the chunk instead, and marks a change only when something was actually removed.
     */
    public void recordParts(ChunkCoord pos, List<PartData> parts) {
        if (parts.isEmpty()) {
            if (partData.remove(pos) != null) {
                m_77762_();
            }
            return;
        }
        partData.put(pos, parts);
        m_77762_();
    }

    public List<PartData> getPartData(ChunkCoord pos) {
        // Unknown chunks give an immutable empty list, so callers must not add to the result.
        return partData.getOrDefault(pos, Collections.emptyList());
    }

    private static ChunkCoord readCoord(CompoundTag tag) {
        // The dimension is stored as its registry name string and turned back into a dimension key
        // here.
        ResourceKey<Level> level = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("level")));
        return new ChunkCoord(level, tag.m_128451_("x"), tag.m_128451_("z"));
    }

    private static void writeCoord(CompoundTag tag, ChunkCoord pos) {
        tag.m_128359_("level", pos.dimension().m_135782_().toString());
        tag.m_128405_("x", pos.chunkX());
        tag.m_128405_("z", pos.chunkZ());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag data = new ListTag();
        // A chunk with three parts becomes three tags, each repeating the same level, x and z next
        // to its own part and y.
        partData.forEach((pos, list) -> {
            for (PartData pd : list) {
                CompoundTag pdTag = new CompoundTag();
                writeCoord(pdTag, pos);
                pdTag.m_128359_("part", pd.partName());
                pdTag.m_128405_("y", pd.y());
                data.add(pdTag);
            }
        });
        tag.m_128365_("data", data);
        return tag;
    }
}
