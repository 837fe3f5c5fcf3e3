// Stand-in for the game (Minecraft): a block type with its properties and interned states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final ResourceLocation id;
    private final boolean solid;
    /** Allowed values per property, the default first. */
    private final Map<String, List<String>> properties;
    private final Map<Map<String, String>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(String id, boolean solid, Map<String, List<String>> properties) {
        this.id = new ResourceLocation(id);
        this.solid = solid;
        this.properties = properties;
        Map<String, String> defaults = new TreeMap<>();
        properties.forEach((name, values) -> defaults.put(name, values.get(0)));
        this.defaultState = state(defaults);
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isSolid() {
        return solid;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /** The one state with these values, or null when a property or value is unknown. */
    public synchronized BlockState state(Map<String, String> values) {
        if (!properties.keySet().equals(values.keySet())
                || values.entrySet().stream().anyMatch(e -> !properties.get(e.getKey()).contains(e.getValue()))) {
            return null;
        }
        Map<String, String> key = new TreeMap<>(values);
        return states.computeIfAbsent(key, k -> new BlockState(this, new LinkedHashMap<>(k)));
    }

    /** Whether that face of the shape is full. */
    public static boolean m_49918_(VoxelShape shape, Direction direction) {
        // The direction is ignored here; the game tests just the one face.
        return shape.isFull();
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
