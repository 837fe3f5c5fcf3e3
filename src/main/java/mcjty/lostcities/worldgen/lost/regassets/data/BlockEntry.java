package mcjty.lostcities.worldgen.lost.regassets.data;

/** One weighted choice of a palette entry: a block state text and its weight. */
public record BlockEntry(int weight, String block) {
}
