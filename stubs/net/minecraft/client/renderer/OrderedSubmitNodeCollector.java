// Stand-in for Minecraft's OrderedSubmitNodeCollector (Fabric injects FabricOrderedSubmitNodeCollector into it).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.FabricOrderedSubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface OrderedSubmitNodeCollector extends FabricOrderedSubmitNodeCollector {
    /**
     * Vanilla declares many more submit methods than this.
     */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);
}
