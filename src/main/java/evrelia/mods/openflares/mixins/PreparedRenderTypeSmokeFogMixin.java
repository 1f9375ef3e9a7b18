/*
 * Renders flare smoke without vanilla fog by swapping the shader fog buffer around a draw's
 * default-uniform binding. For each draw, the hook checks the fog-ignore predicate and then the
 * labels of the draw's textures. When both match, it binds a no-fog buffer, lets the original
 * binding run so it picks up that buffer, and then restores the previous fog. All other draws pass
 * straight through.
 */
package evrelia.mods.openflares.mixins;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import evrelia.mods.openflares.client.flare.smoke.OpenFlaresFlareSmokeTypesKt;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PreparedRenderType.class)
public class PreparedRenderTypeSmokeFogMixin {

    private static final String OPENFLARES_MISC_SMOKE_PREFIX = "open_flares:textures/misc/flare_smoke_";
    private static final String OPENFLARES_FRIDAYS_SMOKE_PREFIX = "open_flares:textures/particle/fridays_vanilla_plus/";
    private static final String MINECRAFT_GENERIC_SMOKE_PREFIX = "minecraft:textures/particle/generic_";
    private static final String TEXTURE_EXTENSION = ".png";

    /**
     * A single static renderer supplies the NONE-mode fog slice for every matching draw.
     */
    private static final FogRenderer openflares$noFogRenderer = new FogRenderer();

    @Shadow
    @Final
    private List<PreparedRenderType.Texture> textures;

    @WrapOperation(
            method = "drawFromBuffer(Lcom/mojang/blaze3d/buffers/GpuBuffer;Lcom/mojang/blaze3d/buffers/GpuBuffer;Lcom/mojang/blaze3d/IndexType;III)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;bindDefaultUniforms(Lcom/mojang/blaze3d/systems/RenderPass;)V"
            )
    )
    private void openflares$bindNoFogForFarSmoke(RenderPass renderPass, Operation<Void> original) {
        if (!openflares$shouldBindNoFog()) {
            original.call(renderPass);
            return;
        }

        GpuBufferSlice noFog = openflares$noFogRenderer.getBuffer(FogRenderer.FogMode.NONE);
        GpuBufferSlice previousFog = RenderSystem.getShaderFog();
        // This is set before the original call so the default uniforms bound for this pass carry
        // the no-fog slice.
        RenderSystem.setShaderFog(noFog);
        GpuBufferSlice boundFog = noFog;
        try {
            original.call(renderPass);
            // The previous fog is restored afterwards; if there was none, the no-fog slice stays
            // bound rather than null.
            boundFog = previousFog != null ? previousFog : noFog;
        } catch (Throwable throwable) {
            // On failure, the fog is restored before rethrowing so later draws don't inherit the
            // no-fog buffer.
            RenderSystem.setShaderFog(previousFog != null ? previousFog : noFog);
            throw throwable;
        }
        RenderSystem.setShaderFog(boundFog);
    }

    private boolean openflares$shouldBindNoFog() {
        if (!OpenFlaresFlareSmokeTypesKt.smokeShouldIgnoreVanillaFog(Minecraft.getInstance())) {
            return false;
        }

        // One matching texture among the draw's textures is enough; null labels are skipped.
        for (PreparedRenderType.Texture texture : textures) {
            String label = texture.textureView().texture().getLabel();
            if (label != null && openflares$isSmokeTexture(label)) {
                return true;
            }
        }
        return false;
    }

    private static boolean openflares$isSmokeTexture(String label) {
        return label.startsWith(OPENFLARES_MISC_SMOKE_PREFIX)
                || label.startsWith(OPENFLARES_FRIDAYS_SMOKE_PREFIX)
                || openflares$isMinecraftGenericSmokeTexture(label);
    }

    private static boolean openflares$isMinecraftGenericSmokeTexture(String label) {
        if (!label.startsWith(MINECRAFT_GENERIC_SMOKE_PREFIX) || !label.endsWith(TEXTURE_EXTENSION)) {
            return false;
        }

        int frameIndex = MINECRAFT_GENERIC_SMOKE_PREFIX.length();
        // Exactly one character may sit between the prefix and the extension, and it must be 0 to
        // 7. For example, minecraft:textures/particle/generic_3.png matches, but generic_8.png and
        // generic_10.png do not.
        return label.length() == frameIndex + 1 + TEXTURE_EXTENSION.length()
                && label.charAt(frameIndex) >= '0'
                && label.charAt(frameIndex) <= '7';
    }
}
