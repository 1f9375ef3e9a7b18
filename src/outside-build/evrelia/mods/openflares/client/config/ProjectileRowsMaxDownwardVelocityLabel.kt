/*
 * Adapts decimalLabel on the companion into a Double-to-Component function bound to one receiver,
 * for use wherever a label function is expected.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.client.config.OpenFlaresServerConfigScreen.Companion

private class ProjectileRowsMaxDownwardVelocityLabel(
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
     * Passes the Double straight through, so any formatting comes from decimalLabel itself.
     */
    override fun invoke(value: Double): Component = (this.receiver as Companion).decimalLabel(value)
}
