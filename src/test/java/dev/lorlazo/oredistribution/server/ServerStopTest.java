/*
 * Builds the mod, lets its game-bus listeners fill a fresh command dispatcher, publishes a minimal
 * runtime, and then posts a server-stopping event. The same status command runs once before the
 * stop and once after, and both replies go into one list in order. The order of steps matters:
 * commands must be registered before any execute call, and a runtime must be published before the
 * first status call so there is something to clear.
 */
package dev.lorlazo.oredistribution.server;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import dev.lorlazo.oredistribution.OreDistribution;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.generation.OreSuppressionRegistry;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.random.SeedDerivationService;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 19: the mod's game-bus listeners register its commands and clear its state when the server stops. */
class ServerStopTest {
    @Test
    void stoppingClearsThePublishedRuntime() throws Exception {
        // The test relies on this constructor to attach the mod's listeners to NeoForge.EVENT_BUS,
        // so the two posts below reach them.
        new OreDistribution(BusBuilder.builder().build(), new ModContainer());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Posting this event is what fills the dispatcher; without it the execute calls below
        // throw as an unknown command.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        List<String> feedback = new ArrayList<>();
        // Each feedback message is appended to the list, so index 0 holds the reply from before
        // the stop and index 1 the reply from after it.
        CommandSourceStack console = new CommandSourceStack(null, new Vec3(0, 0, 0), 4, feedback::add);
        GeneralSettings general = GeneralSettings.defaults();
        // Default settings with an empty suppression registry, catalog and config maps give the
        // status command a published plan to report, without any generation data.
        OreDistributionRuntime.publish(new RuntimeGenerationPlan(general, new SeedDerivationService(new byte[32]),
                new OreSuppressionRegistry.Builder().build(), Map.of()), new OreCatalogSnapshot(List.of(), List.of(), List.of(), List.of()),
                new LoadedConfig(general, Map.of(), Map.of(), "test", List.of()));
        dispatcher.execute("oredistribution status", console);
        // After this event the static plan must be null; the second status call then checks that
        // the command reports the cleared state too.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(null));
        assertNull(OreDistributionRuntime.plan());
        dispatcher.execute("oredistribution status", console);
        assertTrue(feedback.get(0).startsWith("Ore Distribution ACTIVE"), feedback.toString());
        assertTrue(feedback.get(1).contains("nothing published"), feedback.toString());
    }
}
