// Stand-in for the game (Minecraft): the small fixed set of blocks this host knows.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Registry<Block> REGISTRY = new Registry<>();
    private static final Map<String, List<String>> FACING = Map.of("facing", List.of("north", "east", "south", "west"));

    public static final Block f_50016_ = register(new Block("air", false, Map.of()));
    public static final Block f_50652_ = register(new Block("cobblestone", true, Map.of()));
    public static final Block f_50752_ = register(new Block("bedrock", true, Map.of()));
    public static final Block f_50450_ = register(new Block("magma_block", true, Map.of()));
    public static final Block f_50454_ = register(new Block("structure_void", false, Map.of()));
    public static final Block f_50069_ = register(new Block("stone", true, Map.of()));
    public static final Block f_49990_ = register(new Block("water", false, Map.of()));

    static {
        // Registered for the data and the typed commands that name them by id.
        register(new Block("glass", true, Map.of()));
        register(new Block("oak_planks", true, Map.of()));
        register(new Block("bricks", true, Map.of()));
        register(new Block("stone_bricks", true, Map.of()));
        // Only facing here, without the game's half, shape and waterlogged properties.
        register(new Block("oak_stairs", false, FACING));
        register(new Block("wall_torch", false, FACING));
    }

    /**
     * Here the chest has no properties, unlike the game's facing, type and waterlogged.
     */
    public static final Block CHEST = register(new WithEntity("chest", false));

    private Blocks() {
    }

    private static Block register(Block block) {
        return REGISTRY.register(block.getId(), block);
    }

    private static final class WithEntity extends Block implements EntityBlock {
        WithEntity(String id, boolean solid) {
            super(id, solid, Map.of());
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new BlockEntity(pos, state);
        }
    }
}
