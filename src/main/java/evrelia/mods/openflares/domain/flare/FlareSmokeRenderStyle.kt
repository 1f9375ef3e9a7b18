/*
 * Lists the smoke render styles that config can select, each with a canonical config string.
 * Parsing accepts that string plus several looser aliases. Each canonical value is among its own
 * style's aliases, so writing configValue and reading it back returns the same style.
 */
package evrelia.mods.openflares.domain.flare

import java.util.Locale

enum class FlareSmokeRenderStyle(val configValue: String) {
    OPENFLARES_BILLBOARDS("open_flares_billboards"),
    OPENFLARES_PARTICLES("open_flares_particles"),
    OPENFLARES_PARTICLES_SPHERICAL_BUMPY("open_flares_particles_spherical_bumpy"),
    MINECRAFT_SMOKE_TEXTURES("minecraft_smoke_textures"),
    FRIDAYS_VANILLA_PLUS_TEXTURES("fridays_vanilla_plus_textures"),
    FRIDAYS_VANILLA_PLUS_COLORED_TEXTURES("fridays_vanilla_plus_colored_textures");

    companion object {
        /**
         * Trims and lowercases with Locale.ROOT so that casing does not depend on the system
         * locale. For example, "  Vanilla_Smoke " becomes vanilla_smoke and maps to
         * MINECRAFT_SMOKE_TEXTURES. Null, blank or unknown input returns null, and the caller
         * chooses the fallback.
         */
        fun fromConfigValue(value: String?): FlareSmokeRenderStyle? = when (value?.trim()?.lowercase(Locale.ROOT)) {
            "billboards",
            "transparent_spheres",
            "translucent_billboards",
            "open_flares",
            "open_flares_billboards" -> OPENFLARES_BILLBOARDS

            "particles",
            "minecraft_particles",
            "vanilla_particles",
            "open_flares_particles" -> OPENFLARES_PARTICLES

            "spherical_bumpy_particles",
            "bumpy_particles",
            "open_flares_particles_spherical_bumpy",
            "open_flares_particles_bumpy" -> OPENFLARES_PARTICLES_SPHERICAL_BUMPY

            "vanilla_smoke_textures",
            "vanilla_smoke",
            "smoke_textures",
            "minecraft_smoke_textures",
            "minecraft_smoke" -> MINECRAFT_SMOKE_TEXTURES

            "vanilla_plus_textures",
            "friday_vanilla_plus_textures",
            "fridays_vanilla_plus_textures",
            "friday_vanilla_plus",
            "fridays_vanilla_plus" -> FRIDAYS_VANILLA_PLUS_TEXTURES

            "colored_flare_textures",
            "friday_vanilla_plus_colored_textures",
            "fridays_vanilla_plus_colored_textures",
            "friday_vanilla_plus_flare_textures",
            "fridays_vanilla_plus_flare_textures" -> FRIDAYS_VANILLA_PLUS_COLORED_TEXTURES

            else -> null
        }
    }
}
