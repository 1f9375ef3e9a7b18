// Stand-in for Minecraft's FogRenderer: one named fog buffer per mode (no GPU upload).
package net.minecraft.client.renderer.fog;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.util.EnumMap;
import java.util.Map;

public class FogRenderer {
    private final Map<FogMode, GpuBufferSlice> buffers = new EnumMap<>(FogMode.class);

    public GpuBufferSlice getBuffer(FogMode mode) {
        return buffers.computeIfAbsent(mode, m -> new GpuBufferSlice("fog:" + m.name().toLowerCase()));
    }

    public enum FogMode { NONE, WORLD }
}
