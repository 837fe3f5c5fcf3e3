/*
 * Searches the chunks around the player running the command for Lost Cities buildings whose id
 * equals the name argument, and reports where they are. register hangs run off a name argument
 * under "locate", with building-name suggestions from ModCommands. run resolves the dimension info
 * for the player's level, walks chunk coordinates around the player's chunk and checks the
 * BuildingInfo of each one.
 */
package mcjty.lostcities.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import mcjty.lostcities.setup.Registration;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.varia.ComponentFactory;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.lost.BuildingInfo;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class CommandLocate implements Command<CommandSourceStack> {
    private static final CommandLocate CMD = new CommandLocate();

    public static ArgumentBuilder<CommandSourceStack, ?> register(CommandDispatcher<CommandSourceStack> dispatcher) {
        return Commands
                .m_82127_("locate")
                .requires(cs -> cs.m_6761_(1))
                .then(Commands.m_82129_("name", ResourceLocationArgument.m_106984_()).suggests(ModCommands.getBuildingSuggestionProvider()).executes(CMD));
    }

    @Override
    public int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation name = context.getArgument("name", ResourceLocation.class);

        ServerPlayer player = context.getSource().m_81375_();
        BlockPos start = player.m_20183_();

        ServerLevel level = (ServerLevel) player.m_9236_();
        IDimensionInfo dimInfo = Registration.LOSTCITY_FEATURE.get().getDimensionInfo(level);
        // Levels without Lost Cities dimension info get an error message and no search is made.
        if (dimInfo == null) {
            context.getSource().m_81352_(ComponentFactory.literal("This dimension doesn't support Lost Cities!"));
            return 0;
        }
        int cnt = 0;

        ChunkPos cp = new ChunkPos(start);
        int cx = cp.f_45578_;
        int cz = cp.f_45579_;
        // Chunk x and z are packed into a BlockPos with y 0 only so that the position iterator
        // below can walk them, so the x and z of mpos are chunk coordinates, not block
        // coordinates.
        BlockPos ccoord = new BlockPos(cx, 0, cz);

        // Spiral outwards from the player's chunk (chunk coordinates) and report up to seven matches
        for (BlockPos.MutableBlockPos mpos : BlockPos.m_121935_(ccoord, 30, Direction.EAST, Direction.SOUTH)) {
            BuildingInfo info = BuildingInfo.getBuildingInfo(new ChunkCoord(level.m_46472_(), mpos.m_123341_(), mpos.m_123343_()), dimInfo);
            if (info != null && info.hasBuilding && info.getBuilding().getId().equals(name)) {
                // Chunk coordinates become the block at the chunk's centre, multiplied by 16 plus
                // 8: chunk 3 gives 56 and chunk -1 gives -8. The y value is the building's ground
                // level.
                context.getSource().m_288197_(() -> ComponentFactory.literal("Found at " + ((mpos.m_123341_() << 4) + 8) + "," + info.groundLevel + "," + ((mpos.m_123343_() << 4) + 8)), false);
                cnt++;
                // cnt reaches 7 on the seventh match, and that ends the loop.
                if (cnt > 6) {
                    break;
                }
            }
        }
        // Returns 0 whether or not anything was found.
        return 0;
    }
}
