package dev.lorlazo.oredistribution.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.generation.DimensionPlan;
import dev.lorlazo.oredistribution.generation.ResolvedProfile;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.mega.MegaVeinGenerator;
import dev.lorlazo.oredistribution.random.GenerationDomain;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Operator commands: {@code /oredistribution status} reports the published runtime state, and
 * {@code /oredistribution locate <profile id>} finds the nearest mega deposit centre.
 */
public final class OreDistributionCommand {
    /** How many rings of cells locate walks outward before giving up. */
    private static final int MAX_SEARCH_CELLS = 64;

    private OreDistributionCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("oredistribution")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status").executes(OreDistributionCommand::status))
                .then(Commands.literal("locate")
                        // Greedy, because profile ids such as minecraft/ore_iron_middle contain '/'.
                        .then(Commands.argument("profile", StringArgumentType.greedyString())
                                .executes(OreDistributionCommand::locate))));
    }

    private static int status(CommandContext<CommandSourceStack> context) {
        // The plan is read first: a published plan guarantees the snapshot and config read after it
        // are at least as new.
        RuntimeGenerationPlan plan = OreDistributionRuntime.plan();
        OreCatalogSnapshot snapshot = OreDistributionRuntime.snapshot();
        LoadedConfig config = OreDistributionRuntime.config();
        if (snapshot == null || config == null) {
            return fail(context, "nothing published: the server has not started, or its start failed");
        }
        StringBuilder text = new StringBuilder("Ore Distribution ")
                .append(plan != null ? "ACTIVE" : "inactive")
                .append(", takeover mode ").append(config.general().takeoverMode())
                .append("\ncatalog: ").append(snapshot.dimensions().size()).append(" dimensions, ")
                .append(snapshot.profiles().size()).append(" profiles, ")
                .append(snapshot.unresolved().size()).append(" unresolved, ")
                .append(snapshot.ignored().size()).append(" ignored");
        if (plan != null) {
            text.append("\nplan: ").append(plan.dimensionPlans().size()).append(" enabled dimension plans, ")
                    .append(plan.suppression().size()).append(" suppressed source features");
        }
        text.append("\nconfig: fingerprint ").append(config.fingerprint())
                .append(", ").append(config.warnings().size()).append(" warnings");
        context.getSource().sendSuccess(() -> Component.literal(text.toString()), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int locate(CommandContext<CommandSourceStack> context) {
        String id = StringArgumentType.getString(context, "profile");
        CommandSourceStack source = context.getSource();
        RuntimeGenerationPlan plan = OreDistributionRuntime.plan();
        if (plan == null) {
            return fail(context, "no active generation plan");
        }
        ResourceLocation dimension = source.getLevel().dimension().location();
        DimensionPlan dimPlan = plan.dimensionPlan(source.getLevel().dimension());
        if (dimPlan == null) {
            return fail(context, "dimension " + dimension + " is not planned");
        }
        ResolvedProfile rp = dimPlan.profiles().stream()
                .filter(p -> p.profile().profileId().equals(id)).findFirst().orElse(null);
        if (rp == null) {
            OreCatalogSnapshot snapshot = OreDistributionRuntime.snapshot();
            return fail(context, snapshot != null && snapshot.profilesById().containsKey(id)
                    ? "profile " + id + " is not planned in " + dimension
                    : "unknown profile " + id);
        }
        // The same skips and cell frequency as MegaVeinGenerator.generate, so the rolls match.
        double frequency = Math.min(1.0,
                MegaVeinGenerator.BASE_DEPOSITS_PER_CELL * dimPlan.rules(rp).maxMegaFrequency());
        if (!rp.settings().megaEnabled() || !rp.hasOutput() || frequency <= 0) {
            return fail(context, "mega generation is off for " + id + " in " + dimension);
        }
        Vec3 pos = source.getPosition();
        int cellX = Math.floorDiv((int) Math.floor(pos.x), MegaVeinGenerator.CELL_BLOCKS);
        int cellZ = Math.floorDiv((int) Math.floor(pos.z), MegaVeinGenerator.CELL_BLOCKS);
        MegaVeinGenerator.DepositAnchor best = null;
        double bestSq = Double.MAX_VALUE;
        for (int ring = 0; ring <= MAX_SEARCH_CELLS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                // Inside the ring's edge columns only the top and bottom cells belong to it.
                for (int dz = -ring; dz <= ring; dz += Math.abs(dx) == ring ? 1 : 2 * ring) {
                    MegaVeinGenerator.DepositAnchor anchor = MegaVeinGenerator.anchorFor(plan.seeds().positioned(
                                    GenerationDomain.MEGA_ANCHOR, dimPlan.stableId(), rp.stableId(),
                                    cellX + dx, cellZ + dz, 0L),
                            cellX + dx, cellZ + dz, frequency);
                    if (anchor == null) continue;
                    double sq = square(anchor.centerX() - pos.x) + square(anchor.centerZ() - pos.z);
                    if (sq < bestSq) {
                        best = anchor;
                        bestSq = sq;
                    }
                }
            }
            // Every cell of the next ring lies at least ring whole cells away on some axis, so no
            // centre there can beat one this close.
            if (best != null && bestSq <= square(ring * (double) MegaVeinGenerator.CELL_BLOCKS)) break;
        }
        if (best == null) {
            return fail(context, "no " + id + " deposit within " + MAX_SEARCH_CELLS + " cells");
        }
        // The centre biome and height are not checked here; generate may still skip a deposit
        // whose centre lands where the biome rules or the height range refuse it.
        String text = "nearest " + id + " deposit centre in " + dimension + ": x=" + best.centerX()
                + ", z=" + best.centerZ() + " (" + Math.round(Math.sqrt(bestSq)) + " blocks away)";
        source.sendSuccess(() -> Component.literal(text), false);
        return Command.SINGLE_SUCCESS;
    }

    private static double square(double value) {
        return value * value;
    }

    private static int fail(CommandContext<CommandSourceStack> context, String message) {
        context.getSource().sendFailure(Component.literal("[oredistribution] " + message));
        return 0;
    }
}
