/*
 * Extension functions on `Minecraft` that give the mod short names for the current screen, its
 * setter, the HUD-hidden flag, the main camera and the render buffers, each forwarding to `gui` or
 * `gameRenderer`.
 */
package evrelia.mods.openflares.client

import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.renderer.RenderBuffers

fun Minecraft.openFlaresScreen(): Screen? = gui.screen()

fun Minecraft.openFlaresSetScreen(screen: Screen?) {
    gui.setScreen(screen)
}

fun Minecraft.openFlaresHudHidden(): Boolean = gui.hud.isHidden

fun Minecraft.openFlaresMainCamera(): Camera = gameRenderer.mainCamera()

fun Minecraft.openFlaresRenderBuffers(): RenderBuffers = gameRenderer.renderBuffers()
