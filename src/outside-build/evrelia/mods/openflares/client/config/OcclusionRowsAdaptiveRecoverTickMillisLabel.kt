/*
 * Turns a bound reference to the companion's decimalLabel into a callable that takes one Double
 * and returns its Component.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.client.config.OpenFlaresServerConfigScreen.Companion

/**
 * The name and descriptor strings must match decimalLabel's real JVM signature for reflection on
 * this reference.
 */
private class OcclusionRowsAdaptiveRecoverTickMillisLabel(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    Companion::class.java,
    "decimalLabel",
    "decimalLabel(D)Lnet/minecraft/network/chat/Component;",
    0,
),
    Function1<Double, Component> {
    override fun invoke(value: Double): Component = (this.receiver as Companion).decimalLabel(value)
}
