// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.chunk;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Terrain and decoration of one dimension. The "settings" id picks a flat terrain:
 * minecraft:nether is netherrack up to y 127, anything else is deepslate below 0 and stone up to
 * 63; both have a layer of air pockets in the rock.
 */
public class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC = Codec.of((generator, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:noise");
        json.addProperty("settings", generator.settings);
        json.add("biome_source", BiomeSource.CODEC.write(generator.biomeSource, ops));
        return json;
    }, (json, ops) -> new ChunkGenerator(BiomeSource.CODEC.read(json.getAsJsonObject().get("biome_source"), ops),
            json.getAsJsonObject().has("settings") ? json.getAsJsonObject().get("settings").getAsString() : "minecraft:overworld"));

    /** The placed feature being decorated on this server thread, for the server's write summary. */
    public static String currentFeature;

    private final BiomeSource biomeSource;
    private final String settings;

    public ChunkGenerator(BiomeSource biomeSource, String settings) {
        this.biomeSource = biomeSource;
        this.settings = settings;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public BiomeGenerationSettings getBiomeGenerationSettings(Holder<Biome> biome) {
        return biome.value().getGenerationSettings();
    }

    public void fillTerrain(ChunkAccess chunk, int minY, int height) {
        boolean nether = settings.equals("minecraft:nether");
        BlockState deep = (nether ? Blocks.NETHERRACK : Blocks.DEEPSLATE).defaultBlockState();
        BlockState rock = (nether ? Blocks.NETHERRACK : Blocks.STONE).defaultBlockState();
        int top = Math.min(nether ? 127 : 63, minY + height - 1);
        int caveTop = nether ? 63 : 31;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = chunk.getPos().getMinBlockX() + x;
                int wz = chunk.getPos().getMinBlockZ() + z;
                boolean pocket = (((wx >> 2) + (wz >> 2)) & 1) == 0;
                for (int y = minY; y <= top; y++) {
                    if (pocket && y > caveTop - 4 && y <= caveTop) continue;
                    chunk.setBlockState(pos.set(wx, y, wz), y < 0 ? deep : rock);
                }
            }
        }
    }

    /**
     * Places the features of the chunk's biomes step by step, each with its own random from the
     * world seed, the chunk and its place in the step.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.getPos();
        Climate.Sampler sampler = level.getLevel().getChunkSource().randomState().sampler();
        Set<Biome> biomes = new LinkedHashSet<>();
        // Only the 4x4 quarts at y 0 of this chunk are sampled from the biome source here, while
        // vanilla gathers the biomes of every section of this chunk and its eight neighbours.
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                biomes.add(biomeSource.getNoiseBiome((pos.getMinBlockX() >> 2) + qx, 0, (pos.getMinBlockZ() >> 2) + qz, sampler).value());
            }
        }
        // This seeding is not vanilla's, which derives a decoration seed from the chunk's block
        // origin and seeds each feature by its index in a step order sorted across all biomes, so
        // placements differ from vanilla's.
        long decorationSeed = level.getSeed() ^ (pos.x * 341873128712L + pos.z * 132897987541L);
        for (int step = 0; ; step++) {
            List<Holder<PlacedFeature>> features = new ArrayList<>();
            boolean any = false;
            for (Biome biome : biomes) {
                List<HolderSet<PlacedFeature>> steps = biome.getGenerationSettings().features();
                if (step >= steps.size()) continue;
                any = true;
                steps.get(step).forEach(h -> {
                    if (features.stream().noneMatch(f -> f.value() == h.value())) features.add(h);
                });
            }
            if (!any) break;
            for (int index = 0; index < features.size(); index++) {
                Holder<PlacedFeature> feature = features.get(index);
                RandomSource random = RandomSource.create(decorationSeed ^ (((long) step << 32) | index) * 0x9E3779B97F4A7C15L);
                currentFeature = feature.unwrapKey().map(k -> k.location().toString()).orElse("direct");
                try {
                    // The origin here has y 0, while vanilla passes the bottom of the world's
                    // build height.
                    feature.value().placeWithBiomeCheck(level, this, random, pos.getWorldPosition());
                } finally {
                    currentFeature = null;
                }
            }
        }
    }
}
