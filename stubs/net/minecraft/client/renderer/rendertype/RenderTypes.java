// Stand-in for Minecraft's RenderTypes: factories for the render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType WATER_MASK = new RenderType("water_mask", null);

    private RenderTypes() {}

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType waterMask() { return WATER_MASK; }
}
