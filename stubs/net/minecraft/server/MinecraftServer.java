// Stand-in for the game (Minecraft): the server, with its levels and registries.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final RegistryAccess registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(RegistryAccess registries) {
        this.registries = registries;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    /** The level, or null. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public RegistryAccess m_206579_() {
        return registries;
    }
}
