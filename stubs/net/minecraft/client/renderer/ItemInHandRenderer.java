// Stand-in for Minecraft's ItemInHandRenderer: the first-person held-item renderer; ItemInHandRendererFlareGunAimMixin
// injects into its renderArmWithItem, which the runner plays (push the pose, run the mixin, draw the item at that pose).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
