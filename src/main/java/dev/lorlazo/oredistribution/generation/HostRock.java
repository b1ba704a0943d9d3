/*
 * Turns textual block references into a matcher for the blocks that may be replaced. resolve puts
 * each reference into an explicit block list or, when it has a leading '#', into a block tag list.
 * Blank, unparsable, unregistered or empty-tag entries are dropped, and each drop records a
 * warning prefixed with the given field name. canReplace then matches a state against either list.
 */
package dev.lorlazo.oredistribution.generation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resolved CUSTOM host rock: explicit registered blocks and non-empty block
 * tags. Unknown references are skipped with a warning.
 */
public final class HostRock {

    private final List<Block> blocks;
    private final List<TagKey<Block>> tags;

    private HostRock(List<Block> blocks, List<TagKey<Block>> tags) {
        this.blocks = blocks;
        this.tags = tags;
    }

    public static HostRock resolve(List<String> references) {
        // Warnings go into a list that is discarded, so the caller never sees them.
        return resolve(references, new ArrayList<>(), "host");
    }

    public static HostRock resolve(List<String> references, List<String> warnings, String field) {
        List<Block> blocks = new ArrayList<>();
        List<TagKey<Block>> tags = new ArrayList<>();
        for (String reference : references) {
            if (reference == null || reference.isBlank()) {
                continue;
            }
            if (reference.startsWith("#")) {
                ResourceLocation id = ResourceLocation.tryParse(reference.substring(1));
                if (id == null) {
                    warnings.add(field + ": invalid CUSTOM host " + reference + "; ignored");
                    continue;
                }
                TagKey<Block> tag = TagKey.create(BuiltInRegistries.BLOCK.key(), id);
                // A tag that is unbound in the block registry or has no entries is skipped,
                // instead of being kept as a tag that can never match.
                if (BuiltInRegistries.BLOCK.getTag(tag).isEmpty()
                        || BuiltInRegistries.BLOCK.getTag(tag).orElseThrow().size() <= 0) {
                    warnings.add(field + ": unknown/empty CUSTOM host tag " + reference + "; ignored");
                    continue;
                }
                tags.add(tag);
            } else {
                ResourceLocation id = ResourceLocation.tryParse(reference);
                if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                    blocks.add(BuiltInRegistries.BLOCK.get(id));
                } else {
                    warnings.add(field + ": unregistered CUSTOM host " + reference + "; ignored");
                }
            }
        }
        // The lists are stored as immutable copies. If every reference was skipped, isEmpty()
        // reports true.
        return new HostRock(List.copyOf(blocks), List.copyOf(tags));
    }

    /**
     * Explicit blocks are tried before tags, and the first hit returns true. A state that matches
     * neither list gives false, which is always the case for an empty host.
     */
    public boolean canReplace(BlockState state) {
        for (Block block : blocks) {
            if (state.is(block)) {
                return true;
            }
        }
        for (TagKey<Block> tag : tags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return blocks.isEmpty() && tags.isEmpty();
    }
}
