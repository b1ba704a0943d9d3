// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    /** Vanilla's {"Name": id} form; properties are not modelled. */
    public static final Codec<BlockState> CODEC = Codec.of((state, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        return json;
    }, (json, ops) -> {
        ResourceLocation id = ResourceLocation.parse(json.getAsJsonObject().get("Name").getAsString());
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        return block.defaultBlockState();
    });

    private final Block block;
    private final boolean air;
    private final boolean blockEntity;

    /**
     * Here the air and block-entity flags are set per state by the caller. Minecraft takes air
     * from the block's properties and block entities from whether the block is an EntityBlock.
     */
    public BlockState(Block block, boolean air, boolean blockEntity) {
        this.block = block;
        this.air = air;
        this.blockEntity = blockEntity;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.getTag(tag).map(set -> set.containsValue(block)).orElse(false);
    }

    public boolean isAir() {
        return air;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}";
    }
}
