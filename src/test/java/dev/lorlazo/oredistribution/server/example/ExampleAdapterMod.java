/*
 * Registers two ore feature adapters when the mod is constructed. The first claims every feature
 * and always throws from extract. The second handles only features whose config is
 * ExampleOreMod.LayerConfig. It turns that config into a vanilla OreConfiguration that puts the
 * named block into overworld base stone, with the vein size taken from the config.
 */
package dev.lorlazo.oredistribution.server.example;

import dev.lorlazo.oredistribution.api.AdapterRegistry;
import dev.lorlazo.oredistribution.api.DetectionContext;
import dev.lorlazo.oredistribution.api.DetectionResult;
import dev.lorlazo.oredistribution.api.OreFeatureAdapter;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.neoforged.fml.common.Mod;

/** The README's adapter example, plus a broken adapter registered first that must be skipped. */
@Mod("exampleadapter")
public class ExampleAdapterMod {
    public ExampleAdapterMod() {
        // Because supports always returns true, this adapter is offered every feature, and each
        // extract call fails.
        AdapterRegistry.register(new OreFeatureAdapter() {
            public String name() {
                return "broken";
            }

            public boolean supports(DetectionContext context) {
                return true;
            }

            public DetectionResult extract(DetectionContext context) {
                throw new IllegalStateException("broken adapter");
            }
        });
        AdapterRegistry.register(new OreFeatureAdapter() {
            public String name() {
                return "layered-ores";
            }

            public boolean supports(DetectionContext context) {
                // Matches on the config's type alone, whatever the feature is registered as.
                return context.configuredFeature().config() instanceof ExampleOreMod.LayerConfig;
            }

            public DetectionResult extract(DetectionContext context) {
                ExampleOreMod.LayerConfig config = (ExampleOreMod.LayerConfig) context.configuredFeature().config();
                // The block id string from the config is parsed, and its default state becomes the
                // ore.
                var ore = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(config.block())).defaultBlockState();
                var host = new TagMatchTest(TagKey.create(Registries.BLOCK, ResourceLocation.parse("minecraft:base_stone_overworld")));
                // The third OreConfiguration value is the discard chance on air exposure; 0 means
                // no block is dropped for touching air.
                return DetectionResult.high(new OreConfiguration(List.of(OreConfiguration.target(host, ore)), config.size(), 0f), null);
            }
        });
    }
}
