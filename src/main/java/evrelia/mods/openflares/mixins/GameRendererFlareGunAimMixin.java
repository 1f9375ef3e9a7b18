/*
 * Applies the flare gun aim multiplier to the renderer's FOV by hooking the return of getFov. The
 * complete vanilla value is computed first and then scaled, so vanilla adjustments are kept.
 */
package evrelia.mods.openflares.mixins;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public class GameRendererFlareGunAimMixin {

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void openflares$flareGunAimFov(
            Camera camera,
            float partialTick,
            boolean useFovSetting,
            CallbackInfoReturnable<Float> callback
    ) {
        // A multiplier of 1 leaves the FOV unchanged, while 0.8 would turn 70 into 56.
        callback.setReturnValue(callback.getReturnValue() * OpenFlaresFlareGunClient.fovMultiplier(partialTick));
    }
}
