// Stand-in for Minecraft's CustomFeatureRenderer: only its queued Submit node.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public class CustomFeatureRenderer {
    public record Submit(PoseStack.Pose pose, RenderType renderType,
                         SubmitNodeCollector.CustomGeometryRenderer customGeometryRenderer) {}
}
