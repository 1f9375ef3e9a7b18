/*
 * Wraps a receiver as a one-argument function that maps a FarSmokeLodQuality to a Component
 * through farSmokeLodQualityLabel on OpenFlaresConfigScreen.Companion, passing arity 1, owner,
 * name and signature to FunctionReferenceImpl.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.network.chat.Component

import evrelia.mods.openflares.config.client.OpenFlaresClientConfig

internal class SmokeRowsLodQualityLabel(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    OpenFlaresConfigScreen.Companion::class.java,
    "farSmokeLodQualityLabel",
    "farSmokeLodQualityLabel(Loggvik/mods/openflares/config/client/OpenFlaresClientConfig\$FarSmokeLodQuality;)Lnet/minecraft/network/chat/Component;",
    0,
), Function1<OpenFlaresClientConfig.FarSmokeLodQuality, Component> {
    /**
     * The receiver is cast on each call, so a receiver other than the Companion throws
     * ClassCastException at invoke time.
     */
    override fun invoke(quality: OpenFlaresClientConfig.FarSmokeLodQuality): Component =
        (receiver as OpenFlaresConfigScreen.Companion).farSmokeLodQualityLabel(quality)
}
