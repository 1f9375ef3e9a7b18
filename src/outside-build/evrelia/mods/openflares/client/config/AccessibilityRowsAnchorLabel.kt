/*
 * Wraps a receiver as a one-argument function that maps a FlareGunPreferenceOverlayAnchor to a
 * Component through anchorLabel on OpenFlaresConfigScreen.Companion, passing arity 1, owner, name
 * and JVM signature to FunctionReferenceImpl.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.network.chat.Component

import evrelia.mods.openflares.config.client.OpenFlaresClientConfig

internal class AccessibilityRowsAnchorLabel(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    OpenFlaresConfigScreen.Companion::class.java,
    "anchorLabel",
    "anchorLabel(Loggvik/mods/openflares/config/client/OpenFlaresClientConfig\$FlareGunPreferenceOverlayAnchor;)Lnet/minecraft/network/chat/Component;",
    0,
), Function1<OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor, Component> {
    /**
     * The receiver is cast on each call, so a receiver other than the Companion throws
     * ClassCastException at invoke time.
     */
    override fun invoke(anchor: OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor): Component =
        (receiver as OpenFlaresConfigScreen.Companion).anchorLabel(anchor)
}
