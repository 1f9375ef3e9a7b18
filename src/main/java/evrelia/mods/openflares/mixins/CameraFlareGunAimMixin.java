/*
 * Scales the camera's computed field of view by the flare gun client's aim multiplier, after the
 * original calculation has produced its value.
 */
package evrelia.mods.openflares.mixins;

import net.minecraft.client.Camera;

import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
public class CameraFlareGunAimMixin {

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void openflares$flareGunAimFov(float partialTick, CallbackInfoReturnable<Float> callback) {
        // The multiplier is queried each call with the partial tick, so it can change smoothly
        // between ticks.
        callback.setReturnValue(callback.getReturnValue() * OpenFlaresFlareGunClient.fovMultiplier(partialTick));
    }
}
