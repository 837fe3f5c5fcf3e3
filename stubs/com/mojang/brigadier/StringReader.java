// Stand-in for Brigadier (host command library): a cursor over a command line.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public boolean canRead() { return cursor < string.length(); }

    // Reads up to the next space or the end; the space itself is not consumed.
    public String readWord() {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getString() { return string; }
}
