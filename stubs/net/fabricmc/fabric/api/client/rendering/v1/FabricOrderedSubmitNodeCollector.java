// Stand-in for Fabric API's FabricOrderedSubmitNodeCollector: the ordered submit collector's custom-phase submit
// (Minecraft's ordered collector implements it).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.feature.CustomFeatureRenderer;

public interface FabricOrderedSubmitNodeCollector {
    void submitCustom(SubmitRenderPhases phase, CustomFeatureRenderer.Submit submit);
}
