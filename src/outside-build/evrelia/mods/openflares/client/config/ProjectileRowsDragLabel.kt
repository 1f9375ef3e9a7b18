/*
 * Binds the companion's preciseDecimalLabel, not decimalLabel, as a Double-to-Component function,
 * so this row's values go through that other formatter.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.client.config.OpenFlaresServerConfigScreen.Companion

private class ProjectileRowsDragLabel(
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
     * Forwards each value to the bound companion without changing it.
     */
    override fun invoke(value: Double): Component = (this.receiver as Companion).preciseDecimalLabel(value)
}
