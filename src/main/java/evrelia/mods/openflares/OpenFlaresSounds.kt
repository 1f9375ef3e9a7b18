/*
 * Registers four sound events under the open_flares namespace and hands them out through accessor
 * functions. Each sound sits in a nullable field that init fills by registering it with the
 * built-in sound event registry. The same identifier serves as both the registry key and the
 * event's own id. Every accessor throws IllegalStateException until init has run. init may be
 * called again: it returns at once when all four are set and otherwise registers only the missing
 * ones.
 */
package evrelia.mods.openflares

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.sounds.SoundEvent

object OpenFlaresSounds {
	private const val FLARE_CARTRIDGE_UNLOAD_NAME = "flare_cartridge_unload"
	private const val FLARE_GUN_FIRE_NAME = "flare_gun_fire"
	private const val FLARE_GUN_RELOADING_1_NAME = "flare_gun_reloading_1"
	private const val FLARE_GUN_RELOADING_2_NAME = "flare_gun_reloading_2"

	private fun soundId(path: String): Identifier =
		Identifier.fromNamespaceAndPath("open_flares", path)

	private fun createSoundEvent(path: String): SoundEvent =
		SoundEvent.createVariableRangeEvent(soundId(path))

	private var flareCartridgeUnloadSound: SoundEvent? = null
	fun flareCartridgeUnload(): SoundEvent =
		flareCartridgeUnloadSound ?: error("OpenFlares sounds have not been initialized")

	private var flareGunFireSound: SoundEvent? = null
	fun flareGunFire(): SoundEvent =
		flareGunFireSound ?: error("OpenFlares sounds have not been initialized")

	private var flareGunReloading1Sound: SoundEvent? = null
	fun flareGunReloading1(): SoundEvent =
		flareGunReloading1Sound ?: error("OpenFlares sounds have not been initialized")

	private var flareGunReloading2Sound: SoundEvent? = null
	fun flareGunReloading2(): SoundEvent =
		flareGunReloading2Sound ?: error("OpenFlares sounds have not been initialized")

	fun init() {
		// Shortcut for repeat calls. The per-field checks below would skip each sound anyway.
		if (
			flareCartridgeUnloadSound != null &&
			flareGunFireSound != null &&
			flareGunReloading1Sound != null &&
			flareGunReloading2Sound != null
		) {
			return
		}

		if (flareCartridgeUnloadSound == null) {
			// Stores the value returned by register, so the accessor hands out the same instance
			// the registry holds.
			flareCartridgeUnloadSound = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				soundId(FLARE_CARTRIDGE_UNLOAD_NAME),
				createSoundEvent(FLARE_CARTRIDGE_UNLOAD_NAME)
			)
		}

		if (flareGunFireSound == null) {
			flareGunFireSound = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				soundId(FLARE_GUN_FIRE_NAME),
				createSoundEvent(FLARE_GUN_FIRE_NAME)
			)
		}

		if (flareGunReloading1Sound == null) {
			flareGunReloading1Sound = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				soundId(FLARE_GUN_RELOADING_1_NAME),
				createSoundEvent(FLARE_GUN_RELOADING_1_NAME)
			)
		}

		if (flareGunReloading2Sound == null) {
			flareGunReloading2Sound = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				soundId(FLARE_GUN_RELOADING_2_NAME),
				createSoundEvent(FLARE_GUN_RELOADING_2_NAME)
			)
		}
	}
}
