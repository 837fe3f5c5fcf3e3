/*
 * Handles game events on the global bus. Chunk part data rides along with chunk saving and
 * loading: it is read from and written to the chunk's saved data, and ChunkPartData is told once a
 * chunk has loaded on the server. When a level with a profile creates its spawn, a spot inside a
 * city sphere or a cavern is chosen and the default spawn is cancelled.
 */
package mcjty.lostcities.setup;

import java.util.function.Predicate;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.editor.ChunkPartData;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.lost.CitySphere;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/** The game-event handlers: chunk part data through chunk save and load, and the spawn of a new world. */
public class ModSetup {
    public static Logger getLogger() {
        return LostCities.LOGGER;
    }

    @SubscribeEvent
    public void onChunkDataLoad(ChunkDataEvent.Load event) {
        ChunkPartData.read(event.getChunk(), event.getData());
    }

    @SubscribeEvent
    public void onChunkDataSave(ChunkDataEvent.Save event) {
        ChunkPartData.write(event.getChunk(), event.getData());
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Only level chunks whose level is a server level are passed on; other loads are ignored.
        if (event.getChunk() instanceof LevelChunk chunk && chunk.m_62953_() instanceof ServerLevel) {
            ChunkPartData.onChunkLoad(chunk);
        }
    }

    @SubscribeEvent
    public void onCreateSpawnPosition(LevelEvent.CreateSpawnPosition event) {
        ServerLevel level = event.getLevel();
        IDimensionInfo info = Registration.LOSTCITY_FEATURE.get().getDimensionInfo(level);
        // Dimensions without a profile keep the game's own spawn.
        if (info == null) {
            return;
        }
        LostCityProfile profile = info.getProfile();
        BlockPos spawn = null;
        // Sphere spawning is checked first; the cavern search runs only when
        // SphereSpawn.usesInterior says no.
        if (SphereSpawn.usesInterior(profile)) {
            spawn = sphereSpawn(level, info);
        } else if (profile.isCavern()) {
            // Column (0,0) at ground level is tried first. Only if it yields nothing is a wider
            // search made, and an IllegalStateException there is logged and leaves spawn null.
            spawn = CavernSpawn.findInColumn(level, 0, 0, profile.GROUNDLEVEL, true);
            try {
                spawn = spawn != null ? spawn : CavernSpawn.findAlternative(level, profile, new BlockPos(0, profile.GROUNDLEVEL, 0));
            } catch (IllegalStateException e) {
                getLogger().warn("Keeping the default spawn", e);
            }
        }
        // With no spot found, the event is not cancelled and the game places its spawn as usual.
        if (spawn != null) {
            level.m_8733_(spawn, 0.0F);
            event.setCanceled(true);
        }
    }

    /** In the enabled sphere nearest the origin, on a solid floor in the column nearest its centre. */
    private static BlockPos sphereSpawn(ServerLevel level, IDimensionInfo info) {
        CitySphere sphere = null;
        // Scans a 5x5 grid of sphere cells around the origin, stepping CitySphere.CELL chunks at a
        // time. It keeps the enabled sphere whose centre is closest to (0,0), and on a tie the
        // first one found stays.
        for (int cellX = -2; cellX <= 2; cellX++) {
            for (int cellZ = -2; cellZ <= 2; cellZ++) {
                CitySphere candidate = CitySphere.getCitySphere(new ChunkCoord(level.m_46472_(), cellX * CitySphere.CELL, cellZ * CitySphere.CELL), info);
                if (candidate.isEnabled() && (sphere == null || distanceToOrigin(candidate) < distanceToOrigin(sphere))) {
                    sphere = candidate;
                }
            }
        }
        if (sphere == null) {
            return null;
        }
        // Built once and handed to SphereSpawn for every column. It checks the floor block and its
        // upward face, then the two blocks above it where the player stands.
        Predicate<BlockPos> isValidFloor = floor -> {
            BlockState state = level.m_8055_(floor);
            return !state.m_60713_(Blocks.f_50752_) && Block.m_49918_(state.m_60812_(level, floor), Direction.UP)
                    && level.m_8055_(floor.m_7494_()).m_60795_() && level.m_8055_(floor.m_7918_(0, 2, 0)).m_60795_();
        };
        // Columns are visited around the sphere's centre out to its radius, and the first one that
        // yields a floor inside the sphere wins.
        for (BlockPos column : BlockPos.m_121935_(sphere.getCenterPos(), (int) sphere.getRadius(), Direction.EAST, Direction.SOUTH)) {
            BlockPos feet = SphereSpawn.findInColumn(level, sphere, column.m_123341_(), column.m_123343_(), info.getProfile().GROUNDLEVEL - 1, isValidFloor);
            if (feet != null && SphereSpawn.containsPlayer(sphere, feet)) {
                return feet;
            }
        }
        return null;
    }

    private static double distanceToOrigin(CitySphere sphere) {
        // Squared distance is enough for comparing and needs no square root.
        return CitySphere.squaredDistance(0, 0, sphere.getCenterPos().m_123341_(), sphere.getCenterPos().m_123343_());
    }
}
