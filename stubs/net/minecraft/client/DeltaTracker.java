// Stand-in for Minecraft's DeltaTracker: the frame's partial tick, set by the runner.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick = 1.0f;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
