/*
 * Holds one world-generation profile: ground and water levels, landscape type, building and sphere
 * chances, spawn rules and style palettes. load() reads a JSON resource with Gson and maps each
 * public field to its lower-cased name. Gson builds the object through the implicit no-argument
 * constructor, so keys absent from the file keep the defaults given here.
 */
package mcjty.lostcities.config;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/** A profile, read from profiles/<name>.json on the class path; its keys are the field names in lower case. */
public class LostCityProfile {
    public boolean EDITMODE;
    public int GROUNDLEVEL = 65;
    public int WATERLEVEL = 60;
    public boolean AVOID_FOLIAGE;
    public boolean AVOID_WATER;
    public boolean GENERATE_LIGHTING = true;
    public String SPAWN_BIOME = "";
    public String SPAWN_CITY = "";
    public String SPAWN_SPHERE = "";
    /** default, cavern, spheres or space. */
    public String LANDSCAPE_TYPE = "default";
    public double BUILDING_CHANCE = 0.5;
    /** Groups of style palette names; each chunk selects one palette of every group. */
    public List<List<String>> STYLE_PALETTES = List.of();
    public double SPHERE_CHANCE = 0.5;
    public int SPHERE_RADIUS = 40;

    /**
     * These three checks compare exactly and case-sensitively. Any other value, such as "Spheres",
     * counts as the default landscape.
     */
    public boolean isVoidSpheres() {
        return "spheres".equals(LANDSCAPE_TYPE);
    }

    public boolean isSpace() {
        return "space".equals(LANDSCAPE_TYPE);
    }

    public boolean isCavern() {
        return "cavern".equals(LANDSCAPE_TYPE);
    }

    public static LostCityProfile load(String name) {
        // The leading slash makes the path absolute on the class path, so "default" resolves to
        // /profiles/default.json whatever this class's package.
        try (InputStream in = LostCityProfile.class.getResourceAsStream("/profiles/" + name + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("Unknown profile " + name);
            }
            return new GsonBuilder().setFieldNamingStrategy(field -> field.getName().toLowerCase(Locale.ROOT)).create()
                    .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), LostCityProfile.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
