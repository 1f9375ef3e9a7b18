/*
 * Routes the attack and use-item inputs to the flare gun client before vanilla handling runs. Both
 * hooks sit at the method head, so when the flare gun claims an input, the vanilla body never
 * executes; otherwise the call proceeds unchanged.
 */
package evrelia.mods.openflares.mixins;

import net.minecraft.client.Minecraft;

import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class MinecraftFlareGunInputMixin {

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void openflares$fireHeldFlareGun(CallbackInfoReturnable<Boolean> callback) {
        if (OpenFlaresFlareGunClient.handleFlareGunAttack()) {
            // Setting a return value at the head cancels the rest of startAttack and hands true
            // back to its caller.
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void openflares$consumeHeldFlareGunUse(CallbackInfo callback) {
        if (OpenFlaresFlareGunClient.shouldConsumeFlareGunUse()) {
            // Cancelling here skips the whole vanilla item-use path for this press.
            callback.cancel();
        }
    }
}
