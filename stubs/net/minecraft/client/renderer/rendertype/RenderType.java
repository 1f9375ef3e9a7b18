// Stand-in for Minecraft's RenderType: a named pipeline with its texture (nothing is set up on a GPU).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderType {
    public final String name;
    public final Identifier texture;

    public RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
