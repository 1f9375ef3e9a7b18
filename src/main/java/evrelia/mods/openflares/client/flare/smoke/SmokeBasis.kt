package evrelia.mods.openflares.client.flare.smoke

import net.minecraft.world.phys.Vec3

/**
 * Smoke layout basis.
 */
data class SmokeBasis(val x: Vec3, val y: Vec3, val z: Vec3)
