// Stand-in for blaze3d's RenderPass: no GPU; remembers the fog bound by RenderSystem.bindDefaultUniforms.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class RenderPass {
    public GpuBufferSlice boundFog;
}
