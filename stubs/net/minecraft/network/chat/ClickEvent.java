// Stand-in for the game (Minecraft): what clicking a chat text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        /**
         * Only one of the game's click actions exists here.
         */
        SUGGEST_COMMAND
    }
}
