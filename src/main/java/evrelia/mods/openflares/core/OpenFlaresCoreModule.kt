package evrelia.mods.openflares.core

/**
 * Root composition facade for the OpenFlares domain.
 */
data class OpenFlaresCoreModule(
    val id: String = "openflares-core",
)
