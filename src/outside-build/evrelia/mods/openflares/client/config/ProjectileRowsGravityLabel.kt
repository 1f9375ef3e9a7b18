/*
 * Wraps the companion's preciseDecimalLabel as a single-argument function on Double, holding the
 * receiver so repeated calls reuse one companion instance.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.client.config.OpenFlaresServerConfigScreen.Companion

private class ProjectileRowsGravityLabel(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    Companion::class.java,
    "preciseDecimalLabel",
    "preciseDecimalLabel(D)Lnet/minecraft/network/chat/Component;",
    0,
),
    Function1<Double, Component> {
    /**
     * The result is whatever Component preciseDecimalLabel builds; nothing is cached here.
     */
    override fun invoke(value: Double): Component = (this.receiver as Companion).preciseDecimalLabel(value)
}
