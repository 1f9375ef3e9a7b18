/*
 * Defines the six flare colors, each with a translation key, three smoke RGB triplets (base,
 * accent and highlight) and a smoke shape, with no shape used twice. Colors can be looked up by
 * string id or by a numeric packet id taken from the entry's ordinal. Both lookups scan the
 * entries in declaration order and return null instead of throwing when nothing matches.
 */
package evrelia.mods.openflares.domain.flare

/**
 * A supported colored flare / smoke-screen color.
 */
enum class FlareColor(
    val id: String,
    val translationKey: String,
    val smokeRed: Int,
    val smokeGreen: Int,
    val smokeBlue: Int,
    val smokeAccentRed: Int,
    val smokeAccentGreen: Int,
    val smokeAccentBlue: Int,
    val smokeHighlightRed: Int,
    val smokeHighlightGreen: Int,
    val smokeHighlightBlue: Int,
    val smokeVisualShape: FlareSmokeVisualShape,
) {
    /**
     * Channels run from 0 to 255. In every entry each accent channel is at or below the base
     * channel and each highlight channel is at or above it; for YELLOW the blue channel goes 18,
     * 48, 118.
     */
    YELLOW(
        id = "yellow",
        translationKey = "flare_color.open_flares.yellow",
        smokeRed = 255,
        smokeGreen = 240,
        smokeBlue = 48,
        smokeAccentRed = 255,
        smokeAccentGreen = 218,
        smokeAccentBlue = 18,
        smokeHighlightRed = 255,
        smokeHighlightGreen = 250,
        smokeHighlightBlue = 118,
        smokeVisualShape = FlareSmokeVisualShape.ROUND_CORE,
    ),
    GREEN(
        id = "green",
        translationKey = "flare_color.open_flares.green",
        smokeRed = 0,
        smokeGreen = 232,
        smokeBlue = 170,
        smokeAccentRed = 0,
        smokeAccentGreen = 174,
        smokeAccentBlue = 126,
        smokeHighlightRed = 92,
        smokeHighlightGreen = 255,
        smokeHighlightBlue = 202,
        smokeVisualShape = FlareSmokeVisualShape.VERTICAL_PLUME,
    ),
    RED(
        id = "red",
        translationKey = "flare_color.open_flares.red",
        smokeRed = 255,
        smokeGreen = 54,
        smokeBlue = 78,
        smokeAccentRed = 204,
        smokeAccentGreen = 26,
        smokeAccentBlue = 54,
        smokeHighlightRed = 255,
        smokeHighlightGreen = 112,
        smokeHighlightBlue = 132,
        smokeVisualShape = FlareSmokeVisualShape.HORIZONTAL_BAND,
    ),
    /**
     * Its values are close to zero, and its accent is pure black, so its highlight carries most of
     * the visible tone.
     */
    BLACK(
        id = "black",
        translationKey = "flare_color.open_flares.black",
        smokeRed = 5,
        smokeGreen = 5,
        smokeBlue = 7,
        smokeAccentRed = 0,
        smokeAccentGreen = 0,
        smokeAccentBlue = 0,
        smokeHighlightRed = 30,
        smokeHighlightGreen = 30,
        smokeHighlightBlue = 36,
        smokeVisualShape = FlareSmokeVisualShape.DARK_ASH,
    ),
    PURPLE(
        id = "purple",
        translationKey = "flare_color.open_flares.purple",
        smokeRed = 214,
        smokeGreen = 20,
        smokeBlue = 255,
        smokeAccentRed = 132,
        smokeAccentGreen = 0,
        smokeAccentBlue = 210,
        smokeHighlightRed = 255,
        smokeHighlightGreen = 92,
        smokeHighlightBlue = 255,
        smokeVisualShape = FlareSmokeVisualShape.DIAGONAL_PLUME,
    ),
    BLUE(
        id = "blue",
        translationKey = "flare_color.open_flares.blue",
        smokeRed = 0,
        smokeGreen = 100,
        smokeBlue = 255,
        smokeAccentRed = 0,
        smokeAccentGreen = 18,
        smokeAccentBlue = 210,
        smokeHighlightRed = 54,
        smokeHighlightGreen = 224,
        smokeHighlightBlue = 255,
        smokeVisualShape = FlareSmokeVisualShape.WIDE_HALO,
    );

    /**
     * Follows declaration position, so YELLOW is 0 and BLUE is 5. Reordering or inserting entries
     * renumbers every color after that point.
     */
    val packetId: Int = ordinal

    companion object {
        /**
         * Compares the id exactly and is case-sensitive. Because no entry has a null id, a null or
         * unknown id returns null.
         */
        fun byId(id: String?): FlareColor? = entries.firstOrNull { it.id == id }

        /**
         * Any number outside 0..5, negatives included, returns null.
         */
        fun byPacketId(packetId: Int): FlareColor? = entries.firstOrNull { it.packetId == packetId }
    }
}
