/*
 * Wraps a receiver as a one-argument function that maps a SmokeColorLabelMultipleFlaresStrategy to
 * its Component through smokeColorLabelMultipleFlaresStrategyLabel on
 * OpenFlaresConfigScreen.Companion.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.network.chat.Component

import evrelia.mods.openflares.config.client.OpenFlaresClientConfig

internal class AccessibilityRowsMultipleFlaresLabel(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    OpenFlaresConfigScreen.Companion::class.java,
    "smokeColorLabelMultipleFlaresStrategyLabel",
    "smokeColorLabelMultipleFlaresStrategyLabel(Loggvik/mods/openflares/config/client/OpenFlaresClientConfig\$SmokeColorLabelMultipleFlaresStrategy;)Lnet/minecraft/network/chat/Component;",
    0,
), Function1<OpenFlaresClientConfig.SmokeColorLabelMultipleFlaresStrategy, Component> {
    /**
     * The receiver is cast on every call, so a receiver other than the Companion throws
     * ClassCastException only when invoked, not at construction.
     */
    override fun invoke(strategy: OpenFlaresClientConfig.SmokeColorLabelMultipleFlaresStrategy): Component =
        (receiver as OpenFlaresConfigScreen.Companion).smokeColorLabelMultipleFlaresStrategyLabel(strategy)
}
