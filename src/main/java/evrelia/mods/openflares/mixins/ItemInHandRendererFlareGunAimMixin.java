/*
 * Hooks the first-person hand renderer so a held item can be shifted into an aiming pose. The
 * injected handler runs inside renderArmWithItem each time it draws a hand and passes the player,
 * hand, stack, pose stack and partial tick to OpenFlaresFlareGunClient, which makes the actual
 * transform.
 */
package evrelia.mods.openflares.mixins;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The handler's parameters mirror renderArmWithItem's arguments followed by CallbackInfo, so a
 * change to that method's signature breaks the injection.
 */
@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererFlareGunAimMixin {

    /**
     * Runs right after the arm's pushPose, so the aim offset moves this hand's whole arm and item
     * and is popped with them instead of leaking into the other hand.
     */
    @Inject(
            method = "renderArmWithItem",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", ordinal = 0, shift = At.Shift.AFTER)
    )
    private void openflares$flareGunAimTransform(
            AbstractClientPlayer player,
            float partialTick,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack stack,
            float equippedProgress,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            CallbackInfo callback
    ) {
        // Every hand and stack reaches this call unfiltered, so which hand or item gets the aim
        // offset is decided inside applyFirstPersonAimTransform.
        OpenFlaresFlareGunClient.applyFirstPersonAimTransform(player, hand, stack, poseStack, partialTick);
    }
}
