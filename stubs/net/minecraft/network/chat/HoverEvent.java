// Stand-in for the game (Minecraft): what hovering over a chat text shows.
package net.minecraft.network.chat;

public record HoverEvent(Action<?> action, Object value) {
    public static final class Action<T> {
        /** Show a text. */
        public static final Action<Component> f_130831_ = new Action<>();
    }
}
