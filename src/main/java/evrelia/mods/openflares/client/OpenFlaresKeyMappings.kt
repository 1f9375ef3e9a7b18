/*
 * Declares the flare gun's reload, reload preference and unload key mappings, with R, P and U as
 * defaults, all under one mod key category. The mappings are built when the object is first
 * initialized. They are handed to Fabric's key mapping helper only when `init` runs, and only
 * once. The accessors return the same instances, so other client code can poll them.
 */
package evrelia.mods.openflares.client

import com.mojang.blaze3d.platform.InputConstants
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper
import net.minecraft.client.KeyMapping
import net.minecraft.resources.Identifier
import org.lwjgl.glfw.GLFW

object OpenFlaresKeyMappings {
    private const val KEY_CATEGORY_PATH = "open_flares"
    private const val KEY_CATEGORY_TRANSLATION_KEY = "key.category.open_flares.open_flares"

    /**
     * This is declared before the mappings because `createKeyMapping` reads it while the object
     * initializes; placed after them, it would still be unset at that point.
     */
    private val keyCategory = KeyMapping.Category.register(
        Identifier.fromNamespaceAndPath("open_flares", KEY_CATEGORY_PATH)
    )

    private val flareGunReloadKeyMapping = createKeyMapping(
        KeyMappingDefinition(
            translationKey = "key.open_flares.flare_gun_reload",
            inputType = InputConstants.Type.KEYSYM,
            defaultInput = GLFW.GLFW_KEY_R
        )
    )
    private val flareGunReloadPreferenceKeyMapping = createKeyMapping(
        KeyMappingDefinition(
            translationKey = "key.open_flares.flare_gun_reload_preference",
            inputType = InputConstants.Type.KEYSYM,
            defaultInput = GLFW.GLFW_KEY_P
        )
    )
    private val flareGunUnloadKeyMapping = createKeyMapping(
        KeyMappingDefinition(
            translationKey = "key.open_flares.flare_gun_unload",
            inputType = InputConstants.Type.KEYSYM,
            defaultInput = GLFW.GLFW_KEY_U
        )
    )

    /**
     * Registration in `init` follows this list's order, and `allKeyMappings()` returns this same
     * list.
     */
    private val allKeyMappings = listOf(
        flareGunReloadKeyMapping,
        flareGunReloadPreferenceKeyMapping,
        flareGunUnloadKeyMapping
    )
    private var initialized = false

    private data class KeyMappingDefinition(
        val translationKey: String,
        val inputType: InputConstants.Type,
        val defaultInput: Int
    )

    /**
     * The four-argument `KeyMapping` constructor used here is marked deprecated; the annotation
     * only silences that warning.
     */
    @Suppress("DEPRECATION")
    private fun createKeyMapping(definition: KeyMappingDefinition): KeyMapping = KeyMapping(
        definition.translationKey,
        definition.inputType,
        definition.defaultInput,
        keyCategory
    )

    fun flareGunReload(): KeyMapping = flareGunReloadKeyMapping

    fun flareGunReloadPreference(): KeyMapping = flareGunReloadPreferenceKeyMapping

    fun flareGunUnload(): KeyMapping = flareGunUnloadKeyMapping

    fun allKeyMappings(): List<KeyMapping> = allKeyMappings

    private fun registerKeyMapping(keyMapping: KeyMapping) {
        KeyMappingHelper.registerKeyMapping(keyMapping)
    }

    /**
     * Repeat calls are ignored, so each mapping is registered with Fabric once.
     */
    fun init() {
        if (initialized) return
        allKeyMappings.forEach(::registerKeyMapping)
        initialized = true
    }
}
