// Stand-in for Minecraft's DeltaTracker: the frame's partial tick (the runner draws at whole ticks: 1.0).
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick = 1.0f;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
