/*
 * Returns a level of the running server through the global lifecycle hook, without needing a level
 * passed in.
 */
package mcjty.lostcities.varia;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class WorldTools {
    private WorldTools() {
    }

    public static ServerLevel getOverworld() {
        return ServerLifecycleHooks.getCurrentServer().m_129783_();
    }
}
