// Plain stand-in for NeoForge/FML, written from the mod's calls, not from the maker's code.
package net.neoforged.fml;

/** A loaded mod, known by its id. */
public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
