// Stand-in for blaze3d's BufferBuilder: no GPU buffer; counts vertices, keeps the last colour.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public int vertexCount;
    public int lastArgb;

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        lastArgb = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    /**
     * Ignored here, like overlay, light and normal; blaze3d's BufferBuilder writes those its
     * format has.
     */
    @Override public VertexConsumer setUv(float u, float v) { return this; }

    @Override public VertexConsumer setOverlay(int overlay) { return this; }

    @Override public VertexConsumer setLight(int packedLight) { return this; }

    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
