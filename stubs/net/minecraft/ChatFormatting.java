// Stand-in for the game (Minecraft): chat text formatting codes.
package net.minecraft;

/**
 * Only two of the game's formatting codes exist here.
 */
public enum ChatFormatting {
    AQUA,
    UNDERLINE
}
