// Plain stand-in for NeoForge/FML, written from the mod's calls, not from the maker's code.
package net.neoforged.fml;

/** A loaded mod; the mod only receives it. */
public class ModContainer {
}
