// Stand-in for Minecraft's SubmitNodeStorage: keeps submitted nodes; flush() runs them into counting buffers, draws each and records it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public record Node(String phase, CustomFeatureRenderer.Submit submit) {}

    public final List<Node> nodes = new ArrayList<>();
    /** One line per node that drew vertices: phase, render type, vertex count, last colour, fog the draw bound. */
    public final List<String> draws = new ArrayList<>();

    @Override public OrderedSubmitNodeCollector order(int order) { return this; }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        nodes.add(new Node("default", new CustomFeatureRenderer.Submit(poseStack.last().copy(), renderType, renderer)));
    }

    @Override
    public void submitCustom(SubmitRenderPhases phase, CustomFeatureRenderer.Submit submit) {
        nodes.add(new Node(phase.name().toLowerCase(), submit));
    }

    /** Fills a buffer for every queued node and hands its render type to draw (which returns the fog it bound), then clears the queue. */
    public void flush(Function<RenderType, GpuBufferSlice> draw) {
        for (Node node : nodes) {
            BufferBuilder buffer = new BufferBuilder();
            node.submit().customGeometryRenderer().render(node.submit().pose(), buffer);
            if (buffer.vertexCount > 0) {
                draws.add(String.format("%s %s vertices=%d last=#%08X fog=%s", node.phase(), node.submit().renderType(),
                        buffer.vertexCount, buffer.lastArgb, draw.apply(node.submit().renderType())));
            }
        }
        nodes.clear();
    }
}
