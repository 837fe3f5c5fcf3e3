/*
 * Reads a palette asset into symbol entries kept in file order, each holding one state, weighted
 * states or a reference to another symbol, plus optional hooks. Palettes merge so that later ones
 * replace symbols of earlier ones; CompiledPalette resolves references and scales weights
 * afterwards.
 */
package mcjty.lostcities.worldgen.lost.cityassets;

import java.util.LinkedHashMap;
import java.util.Map;

import mcjty.lostcities.varia.Tools;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.BlockEntry;
import mcjty.lostcities.worldgen.lost.regassets.data.PaletteEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A named map of symbols to palette entries. */
public class Palette {
    /**
     * blocks is a BlockState, a map of weighted BlockStates in entry order, or a String: a
     * reference to another symbol that only the compiled palette resolves.
     */
    public record PE(Object blocks, Info info) {}

    /** The hooks of an entry: a spawner mob, a loot table, a torch flag and block entity data. */
    public record Info(String mobId, String loot, boolean isTorch, CompoundTag tag) {
        public boolean hasPlacementHook() {
            return mobId != null || loot != null;
        }

        public boolean isSpecial() {
            return hasPlacementHook() || isTorch || tag != null;
        }

        public CompoundTag blockEntityTag() {
            return tag;
        }
    }

    private final String name;
    private final Map<Character, PE> palette = new LinkedHashMap<>();

    public Palette(String name) {
        this.name = name;
    }

    /** Named after the asset's registry name, if it has one. */
    public Palette(PaletteRE asset) {
        // An asset with no registry name gives a palette with a null id.
        this(asset.getRegistryName() == null ? null : asset.getRegistryName().toString());
        for (PaletteEntry entry : asset.getPaletteEntries()) {
            // block wins over blocks, and either wins over ref; an entry with none of the three is
            // dropped, hooks and all.
            Object blocks = entry.getRef();
            if (entry.getBlock() != null) {
                blocks = Tools.stringToState(entry.getBlock());
            } else if (entry.getBlocks() != null) {
                Map<BlockState, Integer> weights = new LinkedHashMap<>();
                for (BlockEntry choice : entry.getBlocks()) {
                    // Choices that give the same state add their weights: weights 2 and 3 of one
                    // state become one choice weighing 5.
                    weights.merge(Tools.stringToState(choice.block()), choice.weight(), Integer::sum);
                }
                blocks = weights;
            }
            // Only an explicit true marks a torch; null or false does not.
            boolean torch = Boolean.TRUE.equals(entry.getTorch());
            // Info exists only when some hook is set; the null of a hook-less entry makes
            // CompiledPalette clear inherited hooks.
            Info info = entry.getMob() != null || entry.getLoot() != null || torch || entry.getTag() != null
                    ? new Info(entry.getMob(), entry.getLoot(), torch, entry.getTag()) : null;
            if (blocks != null) {
                // Only the first character of chr is used; a later entry with the same character
                // replaces the earlier one but keeps its place in the order.
                palette.put(entry.getChr().charAt(0), new PE(blocks, info));
            }
        }
    }

    public String getId() {
        return name;
    }

    public Map<Character, PE> getPalette() {
        return palette;
    }

    /** Entries of the other palette replace those of the same symbol here. */
    public void merge(Palette other) {
        // Replaced symbols keep their old place in the order; new ones go to the end.
        palette.putAll(other.palette);
    }
}
