// A plain stand-in for Mojang's brigadier library, written from the mod's calls, not from the maker's code.
package com.mojang.brigadier;

/** The typed line and how far the dispatcher has read into it. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }
}
