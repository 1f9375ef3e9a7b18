/*
 * Names six smoke shapes, and each FlareColor entry uses a different one.
 */
package evrelia.mods.openflares.domain.flare

enum class FlareSmokeVisualShape {
    ROUND_CORE,
    VERTICAL_PLUME,
    HORIZONTAL_BAND,
    DARK_ASH,
    DIAGONAL_PLUME,
    WIDE_HALO,
}
