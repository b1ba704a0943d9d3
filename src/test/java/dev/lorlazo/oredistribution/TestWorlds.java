/*
 * Builds small in-memory registries for tests. Each has one overworld level stem whose only biome,
 * minecraft:plains, lists placed features made from the caller's configured features, plus further
 * placed features that are registered but referenced by no biome. Map keys become the placed
 * feature ids, and every placed feature wraps its configured feature directly with the same
 * placement modifiers. standard() assembles the fixture the scanner and config tests share, and
 * scan runs OreCatalogScanner over any such registry access.
 */
package dev.lorlazo.oredistribution;

import dev.lorlazo.oredistribution.catalog.OreCatalogScanner;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mekanism.common.world.ResizableOreFeature;
import mekanism.common.world.ResizableOreFeatureConfig;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

/** Registries of one overworld with one biome (minecraft:plains) holding the given features. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class TestWorlds {
    /** An OreFeature subclass: ore-typed but not a plain vanilla class. */
    public static final class SubOre extends OreFeature {
        /**
         * Reuses OreConfiguration.CODEC as OreFeature does, so the class is ore-typed while not
         * being OreFeature itself.
         */
        public SubOre() {
            super(OreConfiguration.CODEC);
        }
    }

    private TestWorlds() {
    }

    // Shorthand that gives every placed feature an empty modifier list.
    public static RegistryAccess world(Map<String, ConfiguredFeature<?, ?>> inBiome, Map<String, ConfiguredFeature<?, ?>> unused) {
        return world(inBiome, unused, List.of());
    }

    /** The same, every feature placed through {@code placement}. */
    public static RegistryAccess world(Map<String, ConfiguredFeature<?, ?>> inBiome, Map<String, ConfiguredFeature<?, ?>> unused,
                                       List<PlacementModifier> placement) {
        RegistryAccess access = new RegistryAccess();
        // Placed features, biomes and level stems each get their own registry inside access, which
        // is what the scanner is later handed.
        Registry<PlacedFeature> placed = access.add(new Registry<>(Registries.PLACED_FEATURE));
        Registry<Biome> biomes = access.add(new Registry<>(Registries.BIOME));
        Registry<LevelStem> stems = access.add(new Registry<>(Registries.LEVEL_STEM));
        List<Holder<PlacedFeature>> features = new ArrayList<>();
        // Only in-biome features are collected as holders for plains. Their order follows the
        // map's iteration order, which Map.of leaves unspecified.
        inBiome.forEach((id, cf) -> features.add(placed.wrapAsHolder(place(placed, id, cf, placement))));
        // Registered with the same modifiers but held by no biome, so a scan sees them as placed
        // yet unused.
        unused.forEach((id, cf) -> place(placed, id, cf, placement));
        // The biome's generation settings hold a single step containing every in-biome feature.
        Biome plains = Registry.register(biomes, ResourceLocation.parse("minecraft:plains"),
                new Biome(new BiomeGenerationSettings(List.of(HolderSet.direct(features)))));
        // The generator's biome source offers only plains, so every in-biome feature is placed in
        // the overworld and nowhere else.
        Registry.register(stems, ResourceLocation.parse("minecraft:overworld"), new LevelStem(Holder.direct(new DimensionType(-64, 384)),
                new ChunkGenerator(new BiomeSource(List.of(biomes.wrapAsHolder(plains)), 4), "minecraft:overworld")));
        return access;
    }

    /** iron (vanilla), tin (Mekanism), sub_ore (HIGH, not suppression-safe), odd_ore (AMBIGUOUS), ore_fake (LOW), tree, ore_unused. */
    public static RegistryAccess standard() {
        // One no-op configured feature is shared by test:ore_fake and minecraft:tree. The scanner
        // test expects the first as LOW unresolved, while the tree lands in neither the unresolved
        // nor the ignored list.
        ConfiguredFeature noOp = new ConfiguredFeature(Feature.NO_OP, NoneFeatureConfiguration.INSTANCE);
        // Tin uses Mekanism's resizable config with a size supplier returning 8, which the scanner
        // test reads back. odd_ore pairs the ore-typed SubOre with a non-ore configuration.
        // ore_unused goes in the unused map.
        return world(Map.of("minecraft:ore_iron", ore(Feature.ORE, "iron_ore"),
                        "mekanism:ore_tin", new ConfiguredFeature(mekanism(), new ResizableOreFeatureConfig(
                                List.of(target("mekanism:tin_ore")), "tin", () -> 8, 0f)),
                        "test:sub_ore", ore(new SubOre(), "gold_ore"),
                        "test:odd_ore", new ConfiguredFeature(new SubOre(), NoneFeatureConfiguration.INSTANCE),
                        "test:ore_fake", noOp, "minecraft:tree", noOp),
                Map.of("minecraft:ore_unused", ore(Feature.ORE, "diamond_ore")));
    }

    public static OreCatalogSnapshot scan(RegistryAccess access) {
        return new OreCatalogScanner(access).scan();
    }

    // Vein size 9 and discard chance 0, with one target that replaces blocks in the
    // stone_ore_replaceables tag.
    public static ConfiguredFeature<?, ?> ore(Feature feature, String block) {
        return new ConfiguredFeature(feature, new OreConfiguration(List.of(target(block)), 9, 0f));
    }

    // Rebinds the tag to stone alone on every call. A bare name such as "iron_ore" parses to
    // minecraft:iron_ore, whose default state becomes the ore placed.
    private static OreConfiguration.TargetBlockState target(String block) {
        TagKey tag = TagKey.create(Registries.BLOCK, ResourceLocation.parse("minecraft:stone_ore_replaceables"));
        BuiltInRegistries.BLOCK.bindTag(tag, List.of(Blocks.STONE));
        return OreConfiguration.target(new TagMatchTest(tag), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block)).defaultBlockState());
    }

    private static PlacedFeature place(Registry<PlacedFeature> placed, String id, ConfiguredFeature<?, ?> cf,
                                       List<PlacementModifier> placement) {
        // The id string, such as "test:sub_ore", becomes the placed feature's registry key.
        return Registry.register(placed, ResourceLocation.parse(id), new PlacedFeature(Holder.direct(cf), placement));
    }

    /** The registered feature type, so the codec finds it; registered once per JVM. */
    private static synchronized Feature<?> mekanism() {
        // Reuses a ResizableOreFeature already registered under this id, otherwise registers a new
        // one. The method is synchronized so concurrent callers cannot both register it.
        ResourceLocation id = ResourceLocation.parse("mekanism:resizable_ore");
        Feature<?> known = BuiltInRegistries.FEATURE.get(id);
        return known instanceof ResizableOreFeature ? known : Registry.register(BuiltInRegistries.FEATURE, id, new ResizableOreFeature());
    }
}
