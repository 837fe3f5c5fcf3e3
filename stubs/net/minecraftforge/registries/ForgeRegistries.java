// Stand-in for the mod loader (Forge): keys of the registries that mods add to.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ForgeRegistries {
    /**
     * A key here, where Forge's FEATURES is the registry.
     */
    public static final ResourceKey<Registry<Feature>> FEATURES = ResourceKey.m_135788_(new ResourceLocation("worldgen/feature"));

    private ForgeRegistries() {
    }
}
