// Stand-in for Minecraft's PreparedRenderType: only the bound textures that PreparedRenderTypeSmokeFogMixin shadows.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.List;

public class PreparedRenderType {
    private final List<Texture> textures;

    public PreparedRenderType(List<Texture> textures) { this.textures = textures; }

    public record Texture(String name, GpuTextureView textureView) {}
}
