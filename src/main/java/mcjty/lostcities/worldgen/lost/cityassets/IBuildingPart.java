/*
 * What a placed part reports about itself: its name, its footprint and its height in slices.
 */
package mcjty.lostcities.worldgen.lost.cityassets;

public interface IBuildingPart {
    String getName();

    int getXSize();

    int getZSize();

    int getSliceCount();
}
