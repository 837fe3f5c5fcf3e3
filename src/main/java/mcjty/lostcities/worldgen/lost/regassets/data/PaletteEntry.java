/*
 * Holds one palette symbol as read from JSON. The constructor unwraps each Optional into a
 * nullable field, and the getters return those fields unchanged, so callers test for null rather
 * than for emptiness.
 */
package mcjty.lostcities.worldgen.lost.regassets.data;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * One symbol of a palette file. Its blocks come from block (one state), blocks (weighted states)
 * or ref (another symbol of the compiled palette); frombiome is kept as written, since this host
 * has no biomes to choose from.
 */
public class PaletteEntry {
    private final String chr;
    private final String block;
    private final String ref;
    private final String frombiome;
    /**
     * This holds the weighted choices and is null when the symbol is not given as a list. The
     * tests read it only after finding block null.
     */
    private final List<BlockEntry> blocks;
    private final String damaged;
    private final String mob;
    private final String loot;
    private final Boolean torch;
    /**
     * Gson reads and writes this field through DataTools.TagAdapter instead of by its default
     * reflection.
     */
    @JsonAdapter(DataTools.TagAdapter.class)
    private final CompoundTag tag;

    /**
     * Each absent Optional becomes null in its field, and only chr is taken as is. No Optional
     * argument may itself be null, since orElse is called on every one.
     */
    public PaletteEntry(String chr, Optional<String> block, Optional<String> ref, Optional<String> frombiome,
                        Optional<List<BlockEntry>> blocks, Optional<String> damaged, Optional<String> mob,
                        Optional<String> loot, Optional<Boolean> torch, Optional<CompoundTag> tag) {
        this.chr = chr;
        this.block = block.orElse(null);
        this.ref = ref.orElse(null);
        this.frombiome = frombiome.orElse(null);
        this.blocks = blocks.orElse(null);
        this.damaged = damaged.orElse(null);
        this.mob = mob.orElse(null);
        this.loot = loot.orElse(null);
        this.torch = torch.orElse(null);
        this.tag = tag.orElse(null);
    }

    public String getChr() {
        return chr;
    }

    public String getBlock() {
        return block;
    }

    public String getRef() {
        return ref;
    }

    public List<BlockEntry> getBlocks() {
        return blocks;
    }

    public String getDamaged() {
        return damaged;
    }

    public String getMob() {
        return mob;
    }

    public String getLoot() {
        return loot;
    }

    public Boolean getTorch() {
        return torch;
    }

    public CompoundTag getTag() {
        return tag;
    }
}
