// Stand-in for the mod loader (Forge): the game event bus; the host makes a new one for each server.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /**
     * Not final here, unlike Forge.
     */
    public static IEventBus EVENT_BUS = IEventBus.create();

    private MinecraftForge() {
    }
}
