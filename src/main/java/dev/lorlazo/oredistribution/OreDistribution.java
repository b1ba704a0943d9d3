/*
 * Entry point that the mod loader constructs with the mod's event bus and container. It wires the
 * mod into the game-wide event bus. Server about-to-start and stopping events go to the lifecycle
 * handlers, and command registration is forwarded to the command class. The mod id and shared
 * logger are exposed statically for other classes.
 */
package dev.lorlazo.oredistribution;

import com.mojang.logging.LogUtils;

import dev.lorlazo.oredistribution.command.OreDistributionCommand;
import dev.lorlazo.oredistribution.runtime.OreDistributionLifecycle;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/**
 * Ore Distribution — server-authoritative ore worldgen controller.
 *
 * <p>Mod entry point: hooks the server start/stop lifecycle and registers the
 * mod's commands.
 */
@Mod(OreDistribution.MODID)
public class OreDistribution {
    public static final String MODID = "oredistribution";
    public static final Logger LOGGER = LogUtils.getLogger();

    public OreDistribution(IEventBus modEventBus, ModContainer modContainer) {
        NeoForge.EVENT_BUS.addListener(OreDistributionLifecycle::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(OreDistributionLifecycle::onServerStopping);
        // An instance method reference lets the handler stay private; each registration pass hands
        // the current dispatcher to the command class.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        LOGGER.info("[oredistribution] Ore Distribution loaded (server-authoritative worldgen controller)");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        OreDistributionCommand.register(event.getDispatcher());
    }
}
