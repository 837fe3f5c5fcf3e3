// Stand-in for the game (Minecraft): three parsed coordinates, each absolute or ~ relative.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record Coordinates(String x, String y, String z) {
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 origin = source.m_81371_();
        return BlockPos.m_274446_(new Vec3(coordinate(x, origin.x()), coordinate(y, origin.y()), coordinate(z, origin.z())));
    }

    /**
     * Knows only absolute and ~ values; the game also accepts ^ local coordinates.
     */
    private static double coordinate(String text, double origin) {
        if (text.startsWith("~")) {
            return origin + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0);
        }
        return Double.parseDouble(text);
    }
}
