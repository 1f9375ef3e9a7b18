// Stand-in for Minecraft's GameRenderer: owns the main camera; getFov is the target of GameRendererFlareGunAimMixin.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public Camera mainCamera() { return mainCamera; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? Minecraft.getInstance().options.fov().get() : 70.0f;
    }
}
