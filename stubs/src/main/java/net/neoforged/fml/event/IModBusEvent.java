// Plain stand-in for NeoForge/FML, written from the mod's calls, not from the maker's code.
package net.neoforged.fml.event;

/** An event posted on each mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
