/*
 * Wraps a receiver as a one-argument function that turns a Double into a Component through
 * decimalLabel on OpenFlaresConfigScreen.Companion.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.network.chat.Component

internal class AccessibilityRowsValueFontScaleLabel(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    OpenFlaresConfigScreen.Companion::class.java,
    "decimalLabel",
    "decimalLabel(D)Lnet/minecraft/network/chat/Component;",
    0,
), Function1<Double, Component> {
    /**
     * The cast happens per call and throws ClassCastException for any other receiver.
     */
    override fun invoke(value: Double): Component = (receiver as OpenFlaresConfigScreen.Companion).decimalLabel(value)
}
