/*
 * Provides shared smoke rendering helpers: namespaced texture identifiers, entity render types for
 * the translucent emissive and cutout passes, texture path constants, and a fog swap. The swap
 * runs a render lambda with shader fog set to a no-fog buffer. The single lazily created
 * FogRenderer backs both fog helpers.
 */
package evrelia.mods.openflares.client.flare.smoke.render

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.client.renderer.fog.FogRenderer
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.client.renderer.rendertype.RenderTypes
import net.minecraft.resources.Identifier

public val openFlaresNoFogRenderer: FogRenderer by lazy {
    FogRenderer()
}

public fun openFlaresTexture(
    path: String,
): Identifier {
    return Identifier.fromNamespaceAndPath("open_flares", path)
}

public fun minecraftTexture(
    path: String,
): Identifier {
    return Identifier.fromNamespaceAndPath("minecraft", path)
}

public fun translucentEmissiveSmokeRenderType(
    texture: Identifier,
): RenderType {
    return RenderTypes.entityTranslucentEmissive(texture)
}

public fun cutoutSmokeRenderType(
    texture: Identifier,
): RenderType {
    return RenderTypes.entityCutout(texture)
}

public fun <T> withSmokeVanillaFogDisabledIfNeeded(
    disableFog: Boolean,
    render: () -> T,
): T {
    if (!disableFog) {
        return render()
    }

    val noFog = openFlaresNoFogRenderer.getBuffer(FogRenderer.FogMode.NONE)
    // With no shader fog set, the no-fog buffer becomes the value to restore, so the finally block
    // always has a value to reinstate.
    val previousFog = RenderSystem.getShaderFog() ?: noFog

    RenderSystem.setShaderFog(noFog)

    // The finally block restores the prior fog even when render throws, so later draws keep their
    // fog.
    return try {
        render()
    } finally {
        RenderSystem.setShaderFog(previousFog)
    }
}

/**
 * Unlike the public helper, this one swaps fog unconditionally.
 */
private fun <T> withSmokeVanillaFogDisabled(
    render: () -> T,
): T {
    val noFog = openFlaresNoFogRenderer.getBuffer(FogRenderer.FogMode.NONE)
    val previousFog = RenderSystem.getShaderFog() ?: noFog

    RenderSystem.setShaderFog(noFog)

    return try {
        render()
    } finally {
        RenderSystem.setShaderFog(previousFog)
    }
}

public const val OPENFLARES_SMOKE_TEXTURE_PATH: String = "textures/misc/flare_smoke_spherical.png"
public const val OPENFLARES_SPHERICAL_BUMPY_SMOKE_TEXTURE_PATH: String = "textures/misc/flare_smoke_spherical_bumpy.png"
