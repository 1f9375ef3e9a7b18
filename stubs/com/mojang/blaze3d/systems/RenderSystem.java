// Stand-in for blaze3d's RenderSystem: only the shader fog slot and the default-uniform bind that reads it.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public final class RenderSystem {
    private static GpuBufferSlice shaderFog;

    private RenderSystem() {}

    public static GpuBufferSlice getShaderFog() { return shaderFog; }

    public static void setShaderFog(GpuBufferSlice fog) { shaderFog = fog; }

    public static void bindDefaultUniforms(RenderPass pass) { pass.boundFog = shaderFog; }
}
