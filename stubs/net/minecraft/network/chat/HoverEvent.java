// Stand-in for the game (Minecraft): what hovering over a chat text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public static final class Action<T> {
        /** Show a text. */
        public static final Action<Component> f_130831_ = new Action<>();
    }
}
