// Stand-in for the game (Minecraft): the player, with a position and a look direction.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer {
    private static final double EYE_HEIGHT = 1.62;

    private ServerLevel level;
    private Vec3 position;
    private float yaw;
    private float pitch;

    public ServerPlayer(ServerLevel level, Vec3 position) {
        teleportTo(level, position, 0, 0);
    }

    public void teleportTo(ServerLevel level, Vec3 position, float yaw, float pitch) {
        this.level = level;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public Level m_9236_() {
        return level;
    }

    public ServerLevel m_284548_() {
        return level;
    }

    /** The first non-air block along the look direction within the distance, else a miss. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double dx = -Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);
        // This samples points 0.05 apart and ignores the fluids flag and partial ticks, where the
        // game clips exact block shapes and can stop at fluids.
        for (double t = 0; t <= distance; t += 0.05) {
            BlockPos pos = BlockPos.m_274446_(new Vec3(position.x() + dx * t, position.y() + EYE_HEIGHT + dy * t, position.z() + dz * t));
            if (!level.m_8055_(pos).m_60795_()) {
                return new BlockHitResult(HitResult.Type.BLOCK, pos);
            }
        }
        // A miss gives the player's own block, where the game reports the ray's end.
        return new BlockHitResult(HitResult.Type.MISS, BlockPos.m_274446_(position));
    }
}
