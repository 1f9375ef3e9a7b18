/*
 * Keeps a flare gun's loaded cartridge, reload preference and reload session in string and int
 * keys of the stack's custom data tag, and mirrors the loaded cartridge into the item model
 * component. Readers return null or zero when the stack is not the flare gun, or when a key is
 * absent or blank. Every mutator checks the item first and edits the tag through updateCustomData,
 * which removes the component once the tag is empty. Each mutator then calls syncVisualModel, so
 * the model always follows the new state. The "empty" marker counts as loaded but carries no
 * color.
 */
package evrelia.mods.openflares.flare

import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.Identifier
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.domain.flare.FlareColor

object OpenFlaresFlareGunState {
    private const val LOADED_COLOR_TAG = "OpenFlaresLoadedColor"
    private const val EMPTY_CARTRIDGE_VALUE = "empty"
    private const val RELOAD_PREFERENCE_TAG = "OpenFlaresReloadPreference"
    private const val RELOAD_SESSION_TAG = "OpenFlaresReloadSession"
    private const val RELOAD_DURATION_TICKS_TAG = "OpenFlaresReloadDurationTicks"

    private const val DEFAULT_MODEL_PATH = "flare_gun"
    private const val EMPTY_MODEL_PATH = "flare_gun_loaded_empty"

    private val MODEL_DATA_BY_PATH = mapOf(
        EMPTY_MODEL_PATH to 1001,
        "flare_gun_loaded_yellow" to 1002,
        "flare_gun_loaded_green" to 1003,
        "flare_gun_loaded_red" to 1004,
        "flare_gun_loaded_black" to 1005,
        "flare_gun_loaded_purple" to 1006,
        "flare_gun_loaded_blue" to 1007,
    )

    fun isFlareGun(stack: ItemStack): Boolean {
        return !stack.isEmpty && stack.item == OpenFlaresItems.flareGunItem()
    }

    fun isLoaded(stack: ItemStack): Boolean {
        // A stored id that FlareColor.byId cannot resolve, other than the "empty" marker, counts
        // as not loaded.
        return isLoadedEmpty(stack) || loadedColor(stack) != null
    }

    fun isLoadedEmpty(stack: ItemStack): Boolean {
        // For a stack that is not the flare gun, loadedCartridgeId yields null, so this is false.
        return loadedCartridgeId(stack) == EMPTY_CARTRIDGE_VALUE
    }

    fun loadedColor(stack: ItemStack): FlareColor? {
        return if (isFlareGun(stack)) {
            FlareColor.byId(loadedCartridgeId(stack))
        } else {
            null
        }
    }

    fun reloadPreference(stack: ItemStack): FlareColor? {
        return if (isFlareGun(stack)) {
            FlareColor.byId(customString(stack, RELOAD_PREFERENCE_TAG))
        } else {
            null
        }
    }

    fun reloadSessionId(stack: ItemStack): String? {
        return if (isFlareGun(stack)) {
            customString(stack, RELOAD_SESSION_TAG)
        } else {
            null
        }
    }

    fun setReloadSessionId(stack: ItemStack, sessionId: String?): Boolean {
        if (!isFlareGun(stack)) {
            return false
        }
        updateCustomData(stack) { tag ->
            if (sessionId == null) {
                tag.remove(RELOAD_SESSION_TAG)
                // Clearing the session also drops its duration, so reloadDurationTicks falls back
                // to 0.
                tag.remove(RELOAD_DURATION_TICKS_TAG)
            } else {
                tag.putString(RELOAD_SESSION_TAG, sessionId)
            }
        }
        syncVisualModel(stack)
        return true
    }

    fun reloadDurationTicks(stack: ItemStack): Int {
        if (!isFlareGun(stack)) {
            return 0
        }
        val customData = stack.`get`(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY
        val tag = customData.copyTag()
        // A missing key returns 0 before the tag lookup, matching the fallback passed to getIntOr.
        if (!tag.contains(RELOAD_DURATION_TICKS_TAG)) {
            return 0
        }
        return tag.getIntOr(RELOAD_DURATION_TICKS_TAG, 0)
    }

    fun setReloadSession(stack: ItemStack, sessionId: String, durationTicks: Int): Boolean {
        if (!isFlareGun(stack)) {
            return false
        }
        updateCustomData(stack) { tag ->
            tag.putString(RELOAD_SESSION_TAG, sessionId)
            // A negative duration is stored as zero, so -5 becomes 0, while 40 stays 40.
            tag.putInt(RELOAD_DURATION_TICKS_TAG, durationTicks.coerceAtLeast(0))
        }
        syncVisualModel(stack)
        return true
    }

    fun setReloadPreference(stack: ItemStack, color: FlareColor?): Boolean {
        if (!isFlareGun(stack)) {
            return false
        }
        updateCustomData(stack) { tag ->
            if (color == null) {
                tag.remove(RELOAD_PREFERENCE_TAG)
            } else {
                tag.putString(RELOAD_PREFERENCE_TAG, color.id)
            }
        }
        syncVisualModel(stack)
        return true
    }

    fun load(stack: ItemStack, color: FlareColor): Boolean {
        // The guard checks loadedColor, not isLoaded, so loading is refused only when the stored
        // id resolves to a FlareColor.
        if (!isFlareGun(stack) || loadedColor(stack) != null) {
            return false
        }
        updateCustomData(stack) { tag ->
            tag.putString(LOADED_COLOR_TAG, color.id)
            // Loading ends any reload session in progress along with its duration.
            tag.remove(RELOAD_SESSION_TAG)
            tag.remove(RELOAD_DURATION_TICKS_TAG)
            // The preference is rewritten only when one is already set and differs. For example, a
            // red preference becomes green when green is loaded, and an unset preference stays
            // unset.
            val preference = FlareColor.byId(tag.readString(RELOAD_PREFERENCE_TAG))
            if (preference != null && preference != color) {
                tag.putString(RELOAD_PREFERENCE_TAG, color.id)
            }
        }
        syncVisualModel(stack)
        return true
    }

    /**
     * The loaded id is overwritten whatever it held before, and the reload preference is left
     * untouched.
     */
    fun loadEmpty(stack: ItemStack): Boolean {
        if (!isFlareGun(stack)) {
            return false
        }
        updateCustomData(stack) { tag ->
            tag.putString(LOADED_COLOR_TAG, EMPTY_CARTRIDGE_VALUE)
            tag.remove(RELOAD_SESSION_TAG)
            tag.remove(RELOAD_DURATION_TICKS_TAG)
        }
        syncVisualModel(stack)
        return true
    }

    fun unload(stack: ItemStack): Boolean {
        // Unloading keeps the reload preference, so a later reload can still read it.
        if (!isFlareGun(stack) || !isLoaded(stack)) {
            return false
        }
        updateCustomData(stack) { tag ->
            tag.remove(LOADED_COLOR_TAG)
            tag.remove(RELOAD_SESSION_TAG)
            tag.remove(RELOAD_DURATION_TICKS_TAG)
        }
        syncVisualModel(stack)
        return true
    }

    private fun loadedCartridgeId(stack: ItemStack): String? {
        return if (isFlareGun(stack)) {
            customString(stack, LOADED_COLOR_TAG)
        } else {
            null
        }
    }

    private fun customString(stack: ItemStack, key: String): String? {
        val customData = stack.`get`(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY
        val tag = customData.copyTag()
        return tag.readString(key)
    }

    private fun CompoundTag.readString(key: String): String? {
        if (!contains(key)) {
            return null
        }
        // Blank values are treated like missing keys, so "" or "  " read as null.
        return getStringOr(key, "").takeIf { it.isNotBlank() }
    }

    private fun updateCustomData(stack: ItemStack, update: (CompoundTag) -> Unit) {
        // After the edit, an emptied tag removes the custom data component entirely, so a gun with
        // no state left carries no empty component.
        CustomData.update(DataComponents.CUSTOM_DATA, stack) { tag ->
            update(tag)
        }
        val customData = stack.`get`(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY
        val tag = customData.copyTag()
        if (tag.isEmpty) {
            stack.remove(DataComponents.CUSTOM_DATA)
        }
    }

    private fun syncVisualModel(stack: ItemStack) {
        if (!isFlareGun(stack)) {
            return
        }
        val loadedId = loadedCartridgeId(stack)
        // The "empty" marker selects the empty model and no id selects the plain gun. A resolvable
        // id such as red selects flare_gun_loaded_red, and an unresolvable id falls back to the
        // plain gun.
        val modelPath = when {
            loadedId == EMPTY_CARTRIDGE_VALUE -> EMPTY_MODEL_PATH
            loadedId == null -> DEFAULT_MODEL_PATH
            else -> FlareColor.byId(loadedId)?.let {
                "flare_gun_loaded_${it.id}"
            } ?: DEFAULT_MODEL_PATH
        }
        setVisualModel(
            stack,
            modelPath,
        )
    }

    private fun setVisualModel(stack: ItemStack, modelPath: String) {
        // All model identifiers are placed in the open_flares namespace, with the chosen path
        // appended.
        stack.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath("open_flares", modelPath))
    }
}
