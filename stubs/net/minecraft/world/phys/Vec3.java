// Stand-in for the game (Minecraft): a precise position.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

public record Vec3(double x, double y, double z) implements Position {
}
