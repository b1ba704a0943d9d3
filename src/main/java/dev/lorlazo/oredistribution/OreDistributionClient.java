/*
 * Client-side subscriber that only logs once during client setup; it holds no state and takes no
 * part in ore generation.
 */
package dev.lorlazo.oredistribution;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Dist.CLIENT keeps this subscriber from being loaded on a dedicated server.
 */
@EventBusSubscriber(modid = OreDistribution.MODID, value = Dist.CLIENT)
public final class OreDistributionClient {
    private OreDistributionClient() {}

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // The distribution controller is server-authoritative; the client has
        // no gameplay role.
        OreDistribution.LOGGER.info("[oredistribution] client setup (no client-side gameplay)");
    }
}
