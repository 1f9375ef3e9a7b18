// Stand-in for Fabric API's HudElementRegistry: the ordered HUD layers (vanilla hotbar plus the mod's elements).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** A layer; vanilla layers have no element here (vanilla HUD drawing is not rebuilt). */
    private record Layer(Identifier id, HudElement element, Identifier attachedTo) {}

    private static final List<Layer> LAYERS = new ArrayList<>(List.of(new Layer(VanillaHudElements.HOTBAR, null, null)));

    private HudElementRegistry() {}

    public static void addFirst(Identifier id, HudElement element) {
        checkNew(id);
        LAYERS.add(0, new Layer(id, element, null));
    }

    /** Goes after the anchor and after elements attached to it earlier. */
    public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
        checkNew(id);
        int index = indexOf(anchor);
        if (index < 0) throw new IllegalArgumentException("No HUD element " + anchor);
        index++;
        while (index < LAYERS.size() && anchor.equals(LAYERS.get(index).attachedTo())) index++;
        LAYERS.add(index, new Layer(id, element, anchor));
    }

    /** Draws every registered element in order (the runner's HUD frame). */
    public static void renderAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : LAYERS) {
            if (layer.element() != null) layer.element().render(graphics, deltaTracker);
        }
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < LAYERS.size(); i++) if (LAYERS.get(i).id().equals(id)) return i;
        return -1;
    }

    private static void checkNew(Identifier id) {
        if (indexOf(id) >= 0) throw new IllegalArgumentException("HUD element already registered: " + id);
    }
}
