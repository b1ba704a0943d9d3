// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A test on the block an ore would replace: {@code tag_match} or {@code block_match}. */
public abstract class RuleTest {
    /**
     * This codec only reads and writes JSON, whatever ops it is given, and knows only tag_match
     * and block_match. Minecraft's codec instead dispatches on predicate_type over every
     * registered rule test type, such as always_true or random_block_match.
     */
    public static final Codec<RuleTest> CODEC = Codec.of((rule, ops) -> {
        JsonObject json = new JsonObject();
        if (rule instanceof TagMatchTest tag) {
            json.addProperty("predicate_type", "minecraft:tag_match");
            json.addProperty("tag", tag.tag().location().toString());
        } else {
            json.addProperty("predicate_type", "minecraft:block_match");
            json.addProperty("block", BuiltInRegistries.BLOCK.getKey(((BlockMatchTest) rule).block()).toString());
        }
        return json;
    }, (json, ops) -> {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("predicate_type").getAsString().replace("minecraft:", "");
        if (type.equals("tag_match")) {
            return new TagMatchTest(TagKey.create(Registries.BLOCK, ResourceLocation.parse(object.get("tag").getAsString())));
        }
        if (!type.equals("block_match")) throw new IllegalArgumentException("Unknown rule test " + type);
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(object.get("block").getAsString()));
        if (block == null) throw new IllegalArgumentException("Unknown block " + object.get("block"));
        return new BlockMatchTest(block);
    });

    public abstract boolean test(BlockState state, RandomSource random);
}
