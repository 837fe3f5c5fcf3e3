/*
 * Builds each chunk of a level in two steps: generate looks up the chunk's cached BuildingInfo,
 * lays the ground below its ground level, then stacks the chunk's floor parts upward from that
 * level, each part starting where the slices of the one below end. Every part block takes its
 * state from a palette compiled from the chunk's style palettes, the building's palette and the
 * part's own. The draw uses a Random reseeded from the world seed and the block position, so a
 * position always draws the same state from the same palette. In edit mode a tracker collects what
 * each part wrote, and the result is stored per chunk.
 */
package mcjty.lostcities.worldgen;

import java.util.Random;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.editor.ChunkPartData;
import mcjty.lostcities.editor.EditModeData;
import mcjty.lostcities.editor.PartUpdater;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.CitySphere;
import mcjty.lostcities.worldgen.lost.cityassets.Building;
import mcjty.lostcities.worldgen.lost.cityassets.BuildingPart;
import mcjty.lostcities.worldgen.lost.cityassets.CompiledPalette;
import mcjty.lostcities.worldgen.lost.cityassets.Palette;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Generates the ground and the buildings of one level's chunks. */
public class LostCityTerrainFeature {
    /** The cavern landscape's roof: solid from this height, ROOF_THICKNESS blocks thick. */
    private static final int CAVERN_ROOF = 128;
    private static final int ROOF_THICKNESS = 4;

    /**
     * Compared by identity with palette states in generatePart, so AVOID_WATER turns only this
     * exact state into air.
     */
    public final BlockState liquid = Blocks.f_49990_.m_49966_();
    private final IDimensionInfo provider;

    public LostCityTerrainFeature(IDimensionInfo provider) {
        this.provider = provider;
    }

    /** The chunk's style palettes merged in order, then the building's palette, then the part's. */
    public CompiledPalette computePalette(BuildingInfo info, BuildingPart part) {
        ServerLevel level = provider.getWorld();
        // The style palettes merge into one before compiling, later groups replacing earlier ones
        // symbol by symbol, so a reference in one style palette can point to a symbol defined by
        // another.
        Palette style = new Palette("__style__");
        info.getSelectedStylePalettes().forEach(style::merge);
        CompiledPalette palette = new CompiledPalette(style);
        Building building = info.getPaletteBuilding();
        // Each layer is compiled over the previous one, so part symbols win over building symbols,
        // which win over style symbols; a missing building or part palette just skips that layer.
        Palette buildingPalette = building == null ? null : building.getLocalPalette(level);
        if (buildingPalette != null) {
            palette = new CompiledPalette(palette, buildingPalette);
        }
        Palette partPalette = part.getLocalPalette(level);
        return partPalette == null ? palette : new CompiledPalette(palette, partPalette);
    }

    /** In edit mode the part placements and their cells are recorded for the chunk. */
    public void generate(LevelChunk chunk) {
        ServerLevel level = provider.getWorld();
        ChunkPos pos = chunk.m_7697_();
        ChunkCoord coord = new ChunkCoord(level.m_46472_(), pos.f_45578_, pos.f_45579_);
        BuildingInfo info = BuildingInfo.getBuildingInfo(coord, provider);
        generateGround(level, info, pos);
        // A tracker exists only with EDITMODE on; null turns off every recording step in
        // generatePart.
        ChunkPartData.Tracker tracker = provider.getProfile().EDITMODE
                ? new ChunkPartData.Tracker(level.m_141937_(), level.m_151558_()) : null;
        // Floors stack without gaps: a part of 3 slices starting at ground level 64 fills y 64 to
        // 66, and the next part starts at 67.
        int y = info.groundLevel;
        for (BuildingPart part : info.getFloors()) {
            generatePart(chunk, info, part, y, tracker);
            y += part.getSliceCount();
        }
        if (tracker != null) {
            // The tracker is closed only after every floor's endPart has run, and its result is
            // stored under the same coordinate used for the BuildingInfo lookup.
            tracker.finishConstruction();
            EditModeData.getData(level).recordParts(coord, tracker.finish(chunk));
        }
    }

    /**
     * Bedrock and stone below ground level; in the sphere landscapes only inside enabled spheres,
     * and in the cavern landscape with a roof above the cavern.
     */
    private void generateGround(ServerLevel level, BuildingInfo info, ChunkPos pos) {
        LostCityProfile profile = provider.getProfile();
        // Only the sphere landscapes (void spheres or space) take the sphere of the chunk's cell;
        // elsewhere sphere stays null and every column is filled.
        CitySphere sphere = profile.isVoidSpheres() || profile.isSpace() ? CitySphere.getCitySphere(info.coord, provider) : null;
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockPos.MutableBlockPos block = new BlockPos.MutableBlockPos();
        for (int x = pos.m_45604_(); x < pos.m_45604_() + 16; x++) {
            for (int z = pos.m_45605_(); z < pos.m_45605_() + 16; z++) {
                // Columns run from the level's lowest y up to but not including groundLevel; a
                // groundLevel at or below that bottom places nothing.
                for (int y = level.m_141937_(); y < info.groundLevel; y++) {
                    block.m_122178_(x, y, z);
                    // Outside sphere landscapes the lowest layer takes a different block from the
                    // stone above it. In a sphere landscape only blocks whose squared distance to
                    // the centre is at most the radius squared become stone, and a disabled sphere
                    // leaves the column empty; with radius 20, a block 20 below the centre still
                    // counts (400 <= 400).
                    if (sphere == null) {
                        level.m_7731_(block, y == level.m_141937_() ? Blocks.f_50752_.m_49966_() : stone, 2);
                    } else if (sphere.isEnabled() && block.m_123331_(sphere.getCenterPos()) <= sphere.getRadius() * sphere.getRadius()) {
                        level.m_7731_(block, stone, 2);
                    }
                }
                // The condition also checks isCavern, so outside caverns the loop never runs; in
                // caverns it fills y 128 to 131 of every column, whatever the sphere or ground
                // level.
                for (int y = CAVERN_ROOF; profile.isCavern() && y < CAVERN_ROOF + ROOF_THICKNESS; y++) {
                    level.m_7731_(block.m_122178_(x, y, z), stone, 2);
                }
            }
        }
    }

    /**
     * Places one floor part at its transform, by the same rules as a preview in PART mode: space
     * with no palette entry is air, structure void leaves the block there, and torches and liquid
     * are left out when the profile asks for it.
     */
    private void generatePart(LevelChunk chunk, BuildingInfo info, BuildingPart part, int y, ChunkPartData.Tracker tracker) {
        ServerLevel level = provider.getWorld();
        LostCityProfile profile = provider.getProfile();
        // The placement tells PartUpdater.transform which part, slice base and turn each state
        // belongs to, and that call may change every state before it is placed.
        ChunkPartData.Placement placement = new ChunkPartData.Placement(part.getName(), y, info.coord.chunkX(), info.coord.chunkZ(),
                info.transform, ChunkPartData.Mode.PART, part.getXSize(), part.getZSize(), part.getSliceCount());
        CompiledPalette palette = computePalette(info, part);
        // Reseeded for every block below, so the draws never depend on the order in which blocks
        // are visited.
        Random random = new Random();
        if (tracker != null) {
            tracker.startPart(info, part, 0, y, 0, info.transform, ChunkPartData.Mode.PART);
        }
        // index runs x fastest, then z, then slice: for an 8 x 4 part (area 32), index 45 is slice
        // 1, cell 13, so sourceX 5 and sourceZ 1, and the slice string is read at 13.
        int area = part.getXSize() * part.getZSize();
        for (int index = 0; index < area * part.getSliceCount(); index++) {
            int sourceX = index % part.getXSize();
            int sourceZ = index % area / part.getXSize();
            // The turn works on a full 16 x 16 square, so a part narrower than a chunk moves to
            // the far side once turned: cell x 5 under ROTATE_180 lands at 10.
            int x = info.transform.rotateX(sourceX, sourceZ);
            int z = info.transform.rotateZ(sourceX, sourceZ);
            BlockPos pos = new BlockPos(chunk.m_7697_().m_45604_() + x, y + index / area, chunk.m_7697_().m_45605_() + z);
            char symbol = part.getSlices().get(index / area).charAt(index % area);
            // Mixing the world seed with a value derived from the position makes each block's pick
            // repeatable for the same seed.
            random.setSeed(provider.getSeed() ^ Mth.m_14057_(pos));
            BlockState state = palette.get(symbol, random);
            Palette.Info hooks = palette.getInfo(symbol);
            // A symbol mapped to this block (the structure void of the method comment) skips the
            // position entirely: no write, no block entity data and no tracker record.
            if (state != null && state.m_60713_(Blocks.f_50454_)) {
                continue;
            }
            // Undefined symbols, the liquid state with AVOID_WATER set, and torch entries with
            // GENERATE_LIGHTING off all become air; && binds tighter than ||, so each case stands
            // alone.
            if (state == null || state == liquid && profile.AVOID_WATER
                    || hooks != null && hooks.isTorch() && !profile.GENERATE_LIGHTING) {
                state = Blocks.f_50016_.m_49966_();
            }
            state = PartUpdater.transform(this, placement, state);
            level.m_7731_(pos, state, 2);
            BlockEntity entity = chunk.m_5685_(pos, LevelChunk.EntityCreationType.CHECK);
            // Block entity data is applied only when the symbol has hooks; otherwise the entity is
            // left untouched.
            if (entity != null && hooks != null) {
                entity.m_142466_(blockEntityData(hooks));
            }
            if (tracker != null) {
                // Writes are recorded in chunk-local x and z after the turn, with the absolute y.
                tracker.recordWrite(x, pos.m_123342_(), z);
            }
        }
        if (tracker != null) {
            tracker.endPart();
        }
    }

    /** The entry's tag, with its loot table and spawner mob. */
    private static CompoundTag blockEntityData(Palette.Info hooks) {
        // The entry's own tag is the base; LootTable and SpawnData are put on top of it, replacing
        // any keys of those names in the tag.
        CompoundTag data = hooks.tag() == null ? new CompoundTag() : hooks.tag().m_6426_();
        if (hooks.loot() != null) {
            data.m_128359_("LootTable", hooks.loot());
        }
        if (hooks.mobId() != null) {
            // SpawnData holds only the mob id; nothing else about the spawn is set.
            CompoundTag spawn = new CompoundTag();
            spawn.m_128359_("id", hooks.mobId());
            data.m_128365_("SpawnData", spawn);
        }
        return data;
    }
}
