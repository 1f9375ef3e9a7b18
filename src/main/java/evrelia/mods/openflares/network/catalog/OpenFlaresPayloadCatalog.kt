/*
 * Pairs each flare payload's name with its packet type and stream codec, then sorts the resulting
 * specs by direction. Each spec is built once as a property of a singleton, and the two lists at
 * the end hold those same instances, so reading a list and naming a constant give one object. Each
 * of the eleven specs appears in exactly one list: six serverbound, five clientbound.
 */
package evrelia.mods.openflares.network.catalog

import evrelia.mods.openflares.network.payload.ChangeFlareGunReloadPreferencePayload
import evrelia.mods.openflares.network.payload.ClientFlareSettingsPayload
import evrelia.mods.openflares.network.payload.CullFlareSmokeCloudsPayload
import evrelia.mods.openflares.network.payload.FireFlareGunPayload
import evrelia.mods.openflares.network.payload.ObservedFlareReloadPayload
import evrelia.mods.openflares.network.payload.OpenFlareCartridgeSelectionPayload
import evrelia.mods.openflares.network.payload.ReloadFlareGunPayload
import evrelia.mods.openflares.network.payload.SelectFlareCartridgePayload
import evrelia.mods.openflares.network.payload.ServerFlareConfigPayload
import evrelia.mods.openflares.network.payload.SpawnFlareSmokeCloudPayload
import evrelia.mods.openflares.network.payload.UnloadFlareGunPayload

import net.minecraft.network.protocol.common.custom.CustomPacketPayload

object OpenFlaresPayloadCatalog {
    /**
     * T is inferred from TYPE and STREAM_CODEC, and both generic types are invariant, so they must
     * name the same payload class and the codec must be over RegistryFriendlyByteBuf or this call
     * won't compile.
     */
    val SELECT_FLARE_CARTRIDGE = OpenFlaresPayloadSpec(
        payloadName = "SelectFlareCartridgePayload",
        type = SelectFlareCartridgePayload.TYPE,
        streamCodec = SelectFlareCartridgePayload.STREAM_CODEC
    )
    val RELOAD_FLARE_GUN = OpenFlaresPayloadSpec(
        payloadName = "ReloadFlareGunPayload",
        type = ReloadFlareGunPayload.TYPE,
        streamCodec = ReloadFlareGunPayload.STREAM_CODEC
    )
    val CHANGE_FLARE_GUN_RELOAD_PREFERENCE = OpenFlaresPayloadSpec(
        payloadName = "ChangeFlareGunReloadPreferencePayload",
        type = ChangeFlareGunReloadPreferencePayload.TYPE,
        streamCodec = ChangeFlareGunReloadPreferencePayload.STREAM_CODEC
    )
    val FIRE_FLARE_GUN = OpenFlaresPayloadSpec(
        payloadName = "FireFlareGunPayload",
        type = FireFlareGunPayload.TYPE,
        streamCodec = FireFlareGunPayload.STREAM_CODEC
    )
    val UNLOAD_FLARE_GUN = OpenFlaresPayloadSpec(
        payloadName = "UnloadFlareGunPayload",
        type = UnloadFlareGunPayload.TYPE,
        streamCodec = UnloadFlareGunPayload.STREAM_CODEC
    )
    /**
     * Although named for client settings, this spec sits in the serverbound list below; its
     * direction comes only from which list holds it, not from the name.
     */
    val CLIENT_FLARE_SETTINGS = OpenFlaresPayloadSpec(
        payloadName = "ClientFlareSettingsPayload",
        type = ClientFlareSettingsPayload.TYPE,
        streamCodec = ClientFlareSettingsPayload.STREAM_CODEC
    )

    /**
     * The specs declared from here to the end of the object all go in the clientbound list.
     */
    val OPEN_FLARE_CARTRIDGE_SELECTION = OpenFlaresPayloadSpec(
        payloadName = "OpenFlareCartridgeSelectionPayload",
        type = OpenFlareCartridgeSelectionPayload.TYPE,
        streamCodec = OpenFlareCartridgeSelectionPayload.STREAM_CODEC
    )
    val SERVER_FLARE_CONFIG = OpenFlaresPayloadSpec(
        payloadName = "ServerFlareConfigPayload",
        type = ServerFlareConfigPayload.TYPE,
        streamCodec = ServerFlareConfigPayload.STREAM_CODEC
    )
    val OBSERVED_FLARE_RELOAD = OpenFlaresPayloadSpec(
        payloadName = "ObservedFlareReloadPayload",
        type = ObservedFlareReloadPayload.TYPE,
        streamCodec = ObservedFlareReloadPayload.STREAM_CODEC
    )
    val SPAWN_FLARE_SMOKE_CLOUD = OpenFlaresPayloadSpec(
        payloadName = "SpawnFlareSmokeCloudPayload",
        type = SpawnFlareSmokeCloudPayload.TYPE,
        streamCodec = SpawnFlareSmokeCloudPayload.STREAM_CODEC
    )
    val CULL_FLARE_SMOKE_CLOUDS = OpenFlaresPayloadSpec(
        payloadName = "CullFlareSmokeCloudsPayload",
        type = CullFlareSmokeCloudsPayload.TYPE,
        streamCodec = CullFlareSmokeCloudsPayload.STREAM_CODEC
    )

    /**
     * The out projection lets specs over different payload classes share one list; readers see
     * each spec's type and codec only as some CustomPacketPayload subtype.
     */
    val serverbound: List<OpenFlaresPayloadSpec<out CustomPacketPayload>> = listOf(
        SELECT_FLARE_CARTRIDGE,
        RELOAD_FLARE_GUN,
        CHANGE_FLARE_GUN_RELOAD_PREFERENCE,
        FIRE_FLARE_GUN,
        UNLOAD_FLARE_GUN,
        CLIENT_FLARE_SETTINGS
    )

    /**
     * Five entries, none shared with serverbound; a spec declared above but listed in neither
     * would exist here without belonging to either direction.
     */
    val clientbound: List<OpenFlaresPayloadSpec<out CustomPacketPayload>> = listOf(
        OPEN_FLARE_CARTRIDGE_SELECTION,
        SERVER_FLARE_CONFIG,
        OBSERVED_FLARE_RELOAD,
        SPAWN_FLARE_SMOKE_CLOUD,
        CULL_FLARE_SMOKE_CLOUDS
    )
}
