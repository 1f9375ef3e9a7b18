// Stand-in for Fabric API's LevelRenderEvents: the submit-collection event of each level frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    private LevelRenderEvents() {}

    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(listeners -> context -> {
        for (CollectSubmits listener : listeners) listener.collectSubmits(context);
    });

    @FunctionalInterface
    public interface CollectSubmits { void collectSubmits(LevelRenderContext context); }
}
