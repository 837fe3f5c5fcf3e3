/*
 * Resolves asset names to resource locations and converts block entity tags to and from JSON for
 * Gson. Both directions recurse through nested objects. Going out, only four tag types are written
 * and any other key is dropped; coming in, every JSON value becomes a nested tag, a list of tags,
 * an int or a string, so a round trip does not always restore a tag exactly.
 */
package mcjty.lostcities.worldgen.lost.regassets.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import mcjty.lostcities.LostCities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class DataTools {
    private DataTools() {
    }

    /** name gives lostcities:name; ns:name stays as it is. */
    public static ResourceLocation fromName(String name) {
        // Only the presence of a colon decides; a name with one is handed to ResourceLocation
        // unchanged.
        return name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(LostCities.MODID, name);
    }

    /** A block entity tag as a JSON object of strings, integers, objects and lists of objects. */
    public static final class TagAdapter implements JsonSerializer<CompoundTag>, JsonDeserializer<CompoundTag> {
        @Override
        public JsonElement serialize(CompoundTag tag, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            // Keys of any type other than the four checked below are left out of the JSON.
            for (String key : tag.m_128431_()) {
                if (tag.m_128425_(key, 8)) {
                    json.addProperty(key, tag.m_128461_(key));
                } else if (tag.m_128425_(key, 3)) {
                    json.addProperty(key, tag.m_128451_(key));
                } else if (tag.m_128425_(key, 10)) {
                    json.add(key, serialize(tag.m_128469_(key), type, context));
                } else if (tag.m_128425_(key, 9)) {
                    JsonArray list = new JsonArray();
                    // Each list element is cast to CompoundTag and written as a nested object.
                    tag.m_128437_(key, 10).forEach(element -> list.add(serialize((CompoundTag) element, type, context)));
                    json.add(key, list);
                }
            }
            return json;
        }

        @Override
        public CompoundTag deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                // Objects recurse into nested tags.
                if (value.isJsonObject()) {
                    tag.m_128365_(entry.getKey(), deserialize(value, type, context));
                } else if (value.isJsonArray()) {
                    ListTag list = new ListTag();
                    // Each array element is deserialized as an object, so an array of numbers or
                    // strings fails in getAsJsonObject.
                    value.getAsJsonArray().forEach(element -> list.add(deserialize(element, type, context)));
                    tag.m_128365_(entry.getKey(), list);
                } else if (value instanceof JsonPrimitive primitive && primitive.isNumber()) {
                    // Every number goes through getAsInt, so this path never gives long, float or
                    // double tag values.
                    tag.m_128405_(entry.getKey(), primitive.getAsInt());
                } else {
                    // Everything else, booleans included, is stored as its string form: true
                    // becomes "true".
                    tag.m_128359_(entry.getKey(), value.getAsString());
                }
            }
            return tag;
        }
    }
}
