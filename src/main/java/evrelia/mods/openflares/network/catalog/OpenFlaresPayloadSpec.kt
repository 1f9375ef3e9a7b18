/*
 * Bundles a payload's name, packet type and stream codec, with one shared T tying type and codec
 * to the same payload class.
 */
package evrelia.mods.openflares.network.catalog

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class OpenFlaresPayloadSpec<T : CustomPacketPayload>(
    val payloadName: String,
    val type: CustomPacketPayload.Type<T>,
    val streamCodec: StreamCodec<RegistryFriendlyByteBuf, T>
)
