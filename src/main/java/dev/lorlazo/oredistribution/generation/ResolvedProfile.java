/*
 * Pairs an ore profile with its settings and resolves the configured CUSTOM outputs and
 * replaceable host rock into block states and a HostRock. An output id is skipped with a warning
 * if it does not parse, is not registered, or has a default state that is air or has a block
 * entity. If no output survives, the source ore configuration's target states serve as outputs
 * instead. The source target states are also kept unchanged for callers.
 */
package dev.lorlazo.oredistribution.generation;

import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.config.CustomOreSettings;
import dev.lorlazo.oredistribution.config.OreSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * A catalog profile combined with its effective settings, with the CUSTOM
 * output blocks and host rock resolved against the block registry. Without
 * valid output blocks the source target states are reused as outputs.
 */
public final class ResolvedProfile {

    private final OreProfile profile;
    private final OreSettings settings;
    /**
     * Never null. It is empty only when no CUSTOM output survived and the profile has no ore
     * configuration, and hasOutput() then returns false.
     */
    private final List<BlockState> customOutputStates;
    private final HostRock customHostRock;
    private final List<OreConfiguration.TargetBlockState> sourceTargets;

    private ResolvedProfile(OreProfile profile, OreSettings settings, List<BlockState> customOutputStates,
            HostRock customHostRock, List<OreConfiguration.TargetBlockState> sourceTargets) {
        this.profile = profile;
        this.settings = settings;
        this.customOutputStates = customOutputStates;
        this.customHostRock = customHostRock;
        this.sourceTargets = sourceTargets;
    }

    public static ResolvedProfile resolve(OreProfile profile, OreSettings settings) {
        // Warnings are collected into a list that is then discarded.
        return resolve(profile, settings, new ArrayList<>());
    }

    public static ResolvedProfile resolve(OreProfile profile, OreSettings settings, List<String> warnings) {
        CustomOreSettings custom = settings.custom();

        List<BlockState> outputs = new ArrayList<>();
        for (String id : custom.outputBlocks()) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location == null || !BuiltInRegistries.BLOCK.containsKey(location)) {
                warnings.add(profile.profileId() + ": unregistered CUSTOM output " + id + "; ignored");
                continue;
            }
            // Only the block's default state is used, so block state properties cannot be chosen
            // through the id.
            BlockState state = BuiltInRegistries.BLOCK.get(location).defaultBlockState();
            if (state.isAir() || state.hasBlockEntity()) {
                warnings.add(profile.profileId() + ": invalid CUSTOM output " + id + " (air/block entity); ignored");
                continue;
            }
            outputs.add(state);
        }
        if (outputs.isEmpty() && profile.oreConfiguration() != null) {
            // Fallback example: with no valid custom outputs and a source that has two target
            // states, the profile gets two outputs, one per target in source order, even when the
            // states repeat.
            profile.oreConfiguration().targetStates.forEach(target -> outputs.add(target.state));
        }

        // The profile id is used as the warning prefix for host rock problems.
        HostRock hostRock = HostRock.resolve(custom.replaceTargets(), warnings, profile.profileId());

        // The list is copied, so later changes to the configuration's target list do not reach
        // this profile.
        List<OreConfiguration.TargetBlockState> targets =
                profile.oreConfiguration() != null ? List.copyOf(profile.oreConfiguration().targetStates) : List.of();
        return new ResolvedProfile(profile, settings, List.copyOf(outputs), hostRock, targets);
    }

    /** The source feature's target states; empty without an ore configuration. */
    public List<OreConfiguration.TargetBlockState> sourceTargets() {
        return sourceTargets;
    }

    public OreProfile profile() {
        return profile;
    }

    public OreSettings settings() {
        return settings;
    }

    public List<BlockState> customOutputStates() {
        return customOutputStates;
    }

    public HostRock customHostRock() {
        return customHostRock;
    }

    public int stableId() {
        return profile.stableId();
    }

    public boolean hasOutput() {
        return !customOutputStates.isEmpty();
    }
}
