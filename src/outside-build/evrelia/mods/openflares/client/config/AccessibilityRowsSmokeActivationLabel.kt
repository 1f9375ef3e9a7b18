/*
 * Wraps a receiver as a one-argument function that maps a SmokeColorLabelActivation to a Component
 * through smokeColorLabelActivationLabel on OpenFlaresConfigScreen.Companion.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.network.chat.Component

import evrelia.mods.openflares.config.client.OpenFlaresClientConfig

internal class AccessibilityRowsSmokeActivationLabel(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    OpenFlaresConfigScreen.Companion::class.java,
    "smokeColorLabelActivationLabel",
    "smokeColorLabelActivationLabel(Loggvik/mods/openflares/config/client/OpenFlaresClientConfig\$SmokeColorLabelActivation;)Lnet/minecraft/network/chat/Component;",
    0,
), Function1<OpenFlaresClientConfig.SmokeColorLabelActivation, Component> {
    /**
     * The cast runs on every call; a receiver other than the Companion throws ClassCastException
     * at invoke time rather than at construction.
     */
    override fun invoke(activation: OpenFlaresClientConfig.SmokeColorLabelActivation): Component =
        (receiver as OpenFlaresConfigScreen.Companion).smokeColorLabelActivationLabel(activation)
}
