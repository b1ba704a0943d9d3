// Plain stand-in for what NeoForge's dedicated server does for a mod, written from the mod's
// calls, not from the maker's code: load mods, build registries, post the lifecycle events,
// generate chunks and run console commands.
package standin.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import mekanism.common.world.ResizableOreFeature;

/**
 * Options: --gameDir (run), --world (world), --seed (0), --radius (chunks around 0,0 to generate
 * in every dimension, 3), --mods (read by the launcher), --client.
 */
public final class StandInServer {
    private static final Structure BOX = new Structure(ResourceLocation.parse("standin:box"));

    private StandInServer() {
    }

    public static int run(Map<String, String> options, List<Path> mods) throws Exception {
        Path gameDir = Path.of(options.getOrDefault("gameDir", "run")).toAbsolutePath().normalize();
        boolean client = options.containsKey("client");
        FMLPaths.setup(gameDir);

        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Map<String, IEventBus> modBuses = new HashMap<>();
        List<String> subscribers = new ArrayList<>();
        List<String> modClasses = ModScanner.scan(mods, subscribers);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : modClasses) {
            Class<?> type = Class.forName(name, true, loader);
            String modId = type.getAnnotation(Mod.class).value();
            IEventBus modBus = modBuses.computeIfAbsent(modId, id -> BusBuilder.builder().build());
            construct(type, modBus, new ModContainer());
        }
        for (String name : subscribers) {
            Class<?> type = Class.forName(name, true, loader);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (!List.of(subscriber.value()).contains(dist)) continue;
            boolean modBusEvents = false;
            for (Method method : type.getDeclaredMethods()) {
                modBusEvents |= method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                        && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]);
            }
            // An empty modid gets a bus of its own here, under the key "". FML instead infers the
            // mod from the jar that holds the class.
            IEventBus modBus = modBuses.computeIfAbsent(subscriber.modid(), id -> BusBuilder.builder().build());
            (modBusEvents ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        if (client) {
            // Only FMLClientSetupEvent is posted, and the run then ends at once. No common setup
            // or other mod-bus lifecycle event is posted in either mode, unlike FML.
            modBuses.values().forEach(bus -> bus.post(new FMLClientSetupEvent()));
            return 0;
        }

        Path worldDir = gameDir.resolve(options.getOrDefault("world", "world"));
        long seed = Long.parseLong(options.getOrDefault("seed", "0"));
        // The feature is registered here directly by name, not through the mod's own registration
        // events, which this server never posts.
        Registry.register(BuiltInRegistries.FEATURE, ResourceLocation.parse("mekanism:resizable_ore"), new ResizableOreFeature());
        RegistryAccess registries;
        try {
            registries = WorldgenData.load(worldDir.resolve("datapacks"));
        } catch (RuntimeException e) {
            System.out.println("Failed to load the world's data: " + e.getMessage());
            return 1;
        }
        MinecraftServer server = new MinecraftServer(registries, worldDir, seed);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        try {
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        } catch (RuntimeException e) {
            System.out.println("Server start aborted: " + e.getMessage());
            e.printStackTrace(System.out);
            return 1;
        }

        int radius = Integer.parseInt(options.getOrDefault("radius", "3"));
        ServerLevel console = null;
        for (var entry : registries.registryOrThrow(Registries.LEVEL_STEM).entrySet()) {
            ServerLevel level = new ServerLevel(ResourceKey.create(Registries.DIMENSION, entry.getKey().location()));
            if (console == null || level.dimension().location().getPath().equals("overworld")) console = level;
            generate(level, entry.getValue(), seed, radius);
        }

        System.out.println("Server ready; type commands, or stop");
        CommandSourceStack source = new CommandSourceStack(console, new Vec3(0, 0, 0), 4, System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            String command = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
            if (command.isEmpty()) continue;
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
        // NeoForge would also post the starting and started events before commands run, and a
        // stopped event after this one. Only about-to-start and stopping are posted here.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        System.out.println("Server stopped");
        return 0;
    }

    /** A mod's constructor may take its mod bus and container, the bus alone, or nothing. */
    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) throws Exception {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            Object[] values = new Object[parameters.length];
            boolean usable = true;
            for (int i = 0; i < parameters.length; i++) {
                // Dist is filled with DEDICATED_SERVER even under --client, whereas FML passes the
                // side that is running.
                if (parameters[i] == IEventBus.class) values[i] = modBus;
                else if (parameters[i] == ModContainer.class) values[i] = container;
                else if (parameters[i] == Dist.class) values[i] = Dist.DEDICATED_SERVER;
                else usable = false;
            }
            if (usable) {
                constructor.newInstance(values);
                return;
            }
        }
        throw new IllegalStateException("No usable constructor on mod class " + type.getName());
    }

    /**
     * Terrain and structures for the chunks within radius + 1 of 0,0, then decoration of those
     * within radius, each through a 3x3 region; prints what the decoration placed.
     */
    private static void generate(ServerLevel level, LevelStem stem, long seed, int radius) {
        DimensionType type = stem.type().value();
        Map<Long, ChunkAccess> chunks = new HashMap<>();
        List<BoundingBox> boxes = new ArrayList<>();
        for (int x = -radius - 1; x <= radius + 1; x++) {
            for (int z = -radius - 1; z <= radius + 1; z++) {
                ChunkAccess chunk = new ProtoChunk(new ChunkPos(x, z), type.minY(), type.height());
                chunks.put(chunk.getPos().toLong(), chunk);
                long hash = (seed ^ level.dimension().location().hashCode()) * 31 + x * 341873128712L + z * 132897987541L;
                if (Math.floorMod(hash ^ (hash >>> 17), 5) == 0) {
                    BoundingBox box = new BoundingBox((x << 4) + 6, type.minY() + 24, (z << 4) + 6, (x << 4) + 29, type.minY() + 100, (z << 4) + 29);
                    chunk.setStartForStructure(BOX, new StructureStart(List.of(new StructurePiece(box))));
                    boxes.add(box);
                }
                chunk.setStatus(ChunkStatus.STRUCTURE_STARTS);
            }
        }
        for (ChunkAccess chunk : chunks.values()) {
            StructureStart start = chunk.getStartForStructure(BOX);
            if (start == null) continue;
            BoundingBox box = start.getPieces().get(0).getBoundingBox();
            for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
                for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                    ChunkAccess crossed = chunks.get(ChunkPos.asLong(x, z));
                    if (crossed != null) crossed.addReferenceForStructure(BOX, chunk.getPos().toLong());
                }
            }
        }
        // The status jumps straight from STRUCTURE_STARTS to CARVERS. The structure references,
        // biomes, noise and surface statuses that Minecraft steps through in between are never
        // set.
        for (ChunkAccess chunk : chunks.values()) {
            stem.generator().fillTerrain(chunk, type.minY(), type.height());
            chunk.setStatus(ChunkStatus.CARVERS);
            chunk.featureWrites = new HashMap<>();
        }
        StructureManager structures = new StructureManager();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                Map<Long, ChunkAccess> region = new HashMap<>();
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        long key = ChunkPos.asLong(x + dx, z + dz);
                        region.put(key, chunks.get(key));
                    }
                }
                ChunkAccess chunk = chunks.get(ChunkPos.asLong(x, z));
                stem.generator().applyBiomeDecoration(new WorldGenRegion(level, seed, stem.generator(), chunk.getPos(),
                        region, type.minY(), type.height()), chunk, structures);
                chunk.setStatus(ChunkStatus.FEATURES);
            }
        }
        printSummary(level, chunks, boxes, radius);
    }

    /** Per block placed during decoration: count, lowest and highest Y, count inside structure boxes, and who placed it. */
    private static void printSummary(Level level, Map<Long, ChunkAccess> chunks, List<BoundingBox> boxes, int radius) {
        Map<String, long[]> stats = new TreeMap<>();
        Map<String, java.util.Set<String>> placers = new HashMap<>();
        for (ChunkAccess chunk : chunks.values()) {
            chunk.featureWrites.forEach((packed, feature) -> {
                BlockPos pos = BlockPos.of(packed);
                String block = String.valueOf(BuiltInRegistries.BLOCK.getKey(chunk.getBlockState(pos).getBlock()));
                long[] s = stats.computeIfAbsent(block, b -> new long[]{0, Long.MAX_VALUE, Long.MIN_VALUE, 0});
                s[0]++;
                s[1] = Math.min(s[1], pos.getY());
                s[2] = Math.max(s[2], pos.getY());
                if (boxes.stream().anyMatch(box -> box.isInside(pos))) s[3]++;
                placers.computeIfAbsent(block, b -> new java.util.TreeSet<>()).add(feature);
            });
        }
        int side = 2 * radius + 1;
        System.out.println("Summary " + level.dimension().location() + " (" + side * side + " chunks decorated, "
                + boxes.size() + " structure boxes):");
        stats.forEach((block, s) -> System.out.printf("  %s count=%d minY=%d maxY=%d inStructures=%d by=%s%n",
                block, s[0], s[1], s[2], s[3], String.join(",", placers.get(block))));
    }
}
