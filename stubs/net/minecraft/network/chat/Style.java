// Stand-in for the game (Minecraft): the style of a chat text.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(Set.of(), null, null);

    public Style m_131142_(ClickEvent click) {
        return new Style(formats, click, hoverEvent);
    }

    public Style m_131144_(HoverEvent hover) {
        return new Style(formats, clickEvent, hover);
    }

    Style withFormats(ChatFormatting... more) {
        Set<ChatFormatting> all = EnumSet.noneOf(ChatFormatting.class);
        all.addAll(formats);
        // Only collects formats, while in the game a new color replaces the old one.
        all.addAll(List.of(more));
        return new Style(all, clickEvent, hoverEvent);
    }
}
