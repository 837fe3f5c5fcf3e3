/*
 * Turns layered palettes into a symbol table for drawing block states: each layer starts from the
 * entries of the layer below and adds its own symbol by symbol, resolving references between
 * symbols at that time. Weighted choices are scaled so each symbol's weights add up to
 * PaletteEditor.TOTAL_WEIGHT, which lets get draw one integer below that total and walk the
 * choices in order. Hooks travel with the symbol that defines the blocks, so a layer that
 * redefines a symbol also replaces or clears its hooks.
 */
package mcjty.lostcities.worldgen.lost.cityassets;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import mcjty.lostcities.editor.PaletteEditor;

import net.minecraft.world.level.block.state.BlockState;

/**
 * A palette layered over the ones below it: each symbol's weighted states, summing to
 * PaletteEditor.TOTAL_WEIGHT in entry order, and its hooks.
 */
public class CompiledPalette {
    /**
     * The inner maps are shared between layers and never changed once put.
     */
    private final Map<Character, Map<BlockState, Integer>> weights = new HashMap<>();
    private final Map<Character, Palette.Info> infos = new HashMap<>();

    public CompiledPalette(Palette palette) {
        add(palette);
    }

    public CompiledPalette(CompiledPalette base, Palette palette) {
        // Only this object's outer maps are written, so the base stays unchanged while its inner
        // maps are shared.
        weights.putAll(base.weights);
        infos.putAll(base.infos);
        add(palette);
    }

    /** A reference defines its symbol only when no layer does and the referenced symbol resolves. */
    private void add(Palette palette) {
        // References wait until every direct entry of this layer is in, so one may point at a
        // symbol defined later in the same palette.
        Map<Character, Palette.PE> references = new HashMap<>();
        palette.getPalette().forEach((symbol, entry) -> {
            if (entry.blocks() instanceof String) {
                references.put(symbol, entry);
                return;
            }
            // A single state takes the whole total; a weighted map is scaled by normalize.
            weights.put(symbol, entry.blocks() instanceof BlockState state
                    ? Map.of(state, PaletteEditor.TOTAL_WEIGHT) : normalize(entry));
            setInfo(symbol, entry.info());
        });
        boolean resolved = true;
        // Passes repeat until one adds nothing, so chains settle in any order: with a referring to
        // b and b to c, where c is a state, one pass may fill only b and the next fills a. A
        // reference whose target never resolves, or an empty string, leaves its symbol undefined;
        // only the target's first character is read.
        while (resolved) {
            resolved = false;
            for (Map.Entry<Character, Palette.PE> reference : references.entrySet()) {
                String target = (String) reference.getValue().blocks();
                char symbol = reference.getKey();
                if (!weights.containsKey(symbol) && !target.isEmpty() && weights.containsKey(target.charAt(0))) {
                    // The reference takes the target's weights but keeps its own hooks, not the
                    // target's.
                    weights.put(symbol, weights.get(target.charAt(0)));
                    setInfo(symbol, reference.getValue().info());
                    resolved = true;
                }
            }
        }
    }

    private void setInfo(char symbol, Palette.Info info) {
        // A null info removes hooks inherited from a lower layer, so redefining a symbol without
        // hooks drops them.
        if (info == null) {
            infos.remove(symbol);
        } else {
            infos.put(symbol, info);
        }
    }

    /**
     * Scales the weights to the total, cumulatively so that no slot is lost to rounding; each
     * choice keeps at least one slot and leaves one for each choice after it.
     */
    @SuppressWarnings("unchecked")
    private static Map<BlockState, Integer> normalize(Palette.PE entry) {
        Map<BlockState, Integer> raw = (Map<BlockState, Integer>) entry.blocks();
        // Weights that all sum to zero make the division below throw.
        int total = raw.values().stream().mapToInt(Integer::intValue).sum();
        Map<BlockState, Integer> result = new LinkedHashMap<>();
        int seen = 0;
        int assigned = 0;
        int after = raw.size();
        for (Map.Entry<BlockState, Integer> choice : raw.entrySet()) {
            seen += choice.getValue();
            after--;
            // With T the total, weights 1, 1, 2 get cumulative shares T/4, T/2 and T, so T/4, T/4
            // and T/2 slots when T is a multiple of 4; the last share is always T when no floor
            // rule interferes, and a weight of 0 still gets one slot.
            int share = Math.max(assigned + 1, Math.min(PaletteEditor.TOTAL_WEIGHT * seen / total, PaletteEditor.TOTAL_WEIGHT - after));
            result.put(choice.getKey(), share - assigned);
            assigned = share;
        }
        return result;
    }

    public boolean isDefined(char symbol) {
        return weights.containsKey(symbol);
    }

    /** The weighted states of the symbol in entry order, empty when it is undefined. */
    public Map<BlockState, Integer> getWeights(char symbol) {
        return weights.getOrDefault(symbol, Map.of());
    }

    public Set<Character> getCharacters() {
        return weights.keySet();
    }

    public Palette.Info getInfo(char symbol) {
        return infos.get(symbol);
    }

    public List<BlockState> getAll(char symbol) {
        return List.copyOf(getWeights(symbol).keySet());
    }

    public boolean hasSameBlocks(char symbol, CompiledPalette other, char otherSymbol) {
        // Compares the scaled weight maps by content, so two symbols with equally weighted states
        // match even from different entries; hooks are not compared.
        return Objects.equals(weights.get(symbol), other.weights.get(otherSymbol));
    }

    /** Whether the symbol has exactly this one state. */
    public boolean isFixedState(char symbol, BlockState state) {
        Map<BlockState, Integer> choices = weights.get(symbol);
        return choices != null && choices.size() == 1 && choices.containsKey(state);
    }

    /** A state picked by weight, or null when the symbol is undefined. */
    public BlockState get(char symbol, Random random) {
        Map<BlockState, Integer> choices = weights.get(symbol);
        if (choices == null || choices.isEmpty()) {
            return null;
        }
        // Each choice claims a run of slots in entry order: a first choice of 2 slots is picked by
        // draws 0 and 1, and the next choice starts at 2.
        int slot = random.nextInt(PaletteEditor.TOTAL_WEIGHT);
        BlockState picked = null;
        for (Map.Entry<BlockState, Integer> choice : choices.entrySet()) {
            picked = choice.getKey();
            slot -= choice.getValue();
            if (slot < 0) {
                break;
            }
        }
        return picked;
    }
}
