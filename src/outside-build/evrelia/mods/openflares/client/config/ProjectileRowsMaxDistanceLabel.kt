/*
 * Presents the companion's decimalLabel as a Function1<Double, Component>, with the target
 * receiver fixed when the object is built.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.client.config.OpenFlaresServerConfigScreen.Companion

private class ProjectileRowsMaxDistanceLabel(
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
    /**
     * Every invocation casts the receiver again, so a receiver that is not the companion fails
     * only at call time.
     */
    override fun invoke(value: Double): Component = (this.receiver as Companion).decimalLabel(value)
}
