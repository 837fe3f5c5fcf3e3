/*
 * Wraps the game's call for a plain-text chat component, so messages are built through one method.
 */
package mcjty.lostcities.varia;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ComponentFactory {
    private ComponentFactory() {
    }

    public static MutableComponent literal(String text) {
        return Component.m_237113_(text);
    }
}
