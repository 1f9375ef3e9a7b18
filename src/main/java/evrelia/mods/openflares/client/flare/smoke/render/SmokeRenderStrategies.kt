/*
 * Maps each FlareSmokeRenderStyle to the singleton SmokeRenderStrategy object that draws it, so
 * callers pick rendering from a style value alone. Each style has exactly one case, and every call
 * for the same style returns the same shared object rather than a new instance.
 */
package evrelia.mods.openflares.client.flare.smoke.render

import evrelia.mods.openflares.client.flare.smoke.impl.billboard.OpenFlaresBillboardSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.impl.fridaysvanillaplus.FridaysVanillaPlusTextureSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.impl.fridaysvanillapluscolored.FridaysVanillaPlusColoredTextureSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle.OpenFlaresBumpyParticleSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle.OpenFlaresParticleSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.impl.vanillatexture.MinecraftSmokeTextureRenderStrategy
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle

public object SmokeRenderStrategies {
    public fun forStyle(
        style: FlareSmokeRenderStyle,
    ): SmokeRenderStrategy {
        // This when is an expression with no else branch, so any style value left without a case
        // here fails compilation instead of falling through at runtime.
        return when (style) {
            FlareSmokeRenderStyle.OPENFLARES_BILLBOARDS ->
                OpenFlaresBillboardSmokeRenderStrategy
            FlareSmokeRenderStyle.OPENFLARES_PARTICLES ->
                OpenFlaresParticleSmokeRenderStrategy
            FlareSmokeRenderStyle.OPENFLARES_PARTICLES_SPHERICAL_BUMPY ->
                OpenFlaresBumpyParticleSmokeRenderStrategy
            FlareSmokeRenderStyle.MINECRAFT_SMOKE_TEXTURES ->
                MinecraftSmokeTextureRenderStrategy
            FlareSmokeRenderStyle.FRIDAYS_VANILLA_PLUS_TEXTURES ->
                FridaysVanillaPlusTextureSmokeRenderStrategy
            FlareSmokeRenderStyle.FRIDAYS_VANILLA_PLUS_COLORED_TEXTURES ->
                FridaysVanillaPlusColoredTextureSmokeRenderStrategy
        }
    }
}
