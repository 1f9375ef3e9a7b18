// Stand-in for blaze3d's GpuBufferSlice: a named handle (no GPU memory), printed by its label.
package com.mojang.blaze3d.buffers;

public final class GpuBufferSlice {
    public final String label;

    public GpuBufferSlice(String label) { this.label = label; }

    @Override public String toString() { return label; }
}
