/*
 * Wraps a receiver as a one-argument function that maps a FarSmokeRenderMode to a Component
 * through farSmokeRenderModeLabel on OpenFlaresConfigScreen.Companion, passing arity 1, owner,
 * name and signature to FunctionReferenceImpl.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.network.chat.Component

import evrelia.mods.openflares.config.client.OpenFlaresClientConfig

internal class SmokeRowsRenderModeLabel(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    OpenFlaresConfigScreen.Companion::class.java,
    "farSmokeRenderModeLabel",
    "farSmokeRenderModeLabel(Loggvik/mods/openflares/config/client/OpenFlaresClientConfig\$FarSmokeRenderMode;)Lnet/minecraft/network/chat/Component;",
    0,
), Function1<OpenFlaresClientConfig.FarSmokeRenderMode, Component> {
    /**
     * The receiver is cast on each call, so a receiver other than the Companion throws
     * ClassCastException at invoke time.
     */
    override fun invoke(mode: OpenFlaresClientConfig.FarSmokeRenderMode): Component =
        (receiver as OpenFlaresConfigScreen.Companion).farSmokeRenderModeLabel(mode)
}
