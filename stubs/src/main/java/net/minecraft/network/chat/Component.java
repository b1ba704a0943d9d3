// A plain stand-in for Minecraft's chat component, written from the mod's calls, not from the maker's code.
package net.minecraft.network.chat;

/** Plain text only: no styles, translations or children. */
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
