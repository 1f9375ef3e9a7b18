// Stand-in for Minecraft's RenderBuffers: nothing of it is read by the mod.
package net.minecraft.client.renderer;

public class RenderBuffers {
}
