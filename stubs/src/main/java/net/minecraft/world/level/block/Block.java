// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A block with a single state (the stand-in has no block properties). */
public class Block {
    /** setBlock flag: send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;

    private final BlockState defaultState;

    public Block(boolean air, boolean blockEntity) {
        this.defaultState = new BlockState(this, air, blockEntity);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
