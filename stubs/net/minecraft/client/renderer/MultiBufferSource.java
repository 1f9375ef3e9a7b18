// Stand-in for Minecraft's MultiBufferSource: one counting buffer per render type; endBatch draws it and records the draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new HashMap<>();
        /** One line per batch that drew vertices: render type and vertex count. */
        public final List<String> draws = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return building.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder buffer = building.remove(renderType);
            if (buffer != null && buffer.vertexCount > 0) draws.add(renderType + " vertices=" + buffer.vertexCount);
        }
    }
}
