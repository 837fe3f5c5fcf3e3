/*
 * Holds a building file's part list and palette name as read; a missing parts list reads as empty,
 * so such a building places no floors.
 */
package mcjty.lostcities.worldgen.lost.regassets;

import java.util.List;

/** A building file: its floor parts from the ground up, and an optional refpalette name. */
public class BuildingRE {
    private List<String> parts;
    private String refpalette;

    public List<String> getParts() {
        return parts == null ? List.of() : parts;
    }

    public String getRefPaletteName() {
        return refpalette;
    }
}
