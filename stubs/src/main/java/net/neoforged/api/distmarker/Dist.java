// Plain stand-in for NeoForge/FML, written from the mod's calls, not from the maker's code.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
