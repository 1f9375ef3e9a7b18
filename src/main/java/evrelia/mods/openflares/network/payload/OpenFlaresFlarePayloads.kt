/*
 * Holds file-private path strings and a color sentinel for flare payload types. Because they are
 * private, only declarations in this file can refer to them.
 */
package evrelia.mods.openflares.network.payload

private const val SELECT_FLARE_CARTRIDGE_PATH = "select_flare_cartridge"

private const val RELOAD_FLARE_GUN_PATH = "reload_flare_gun"

private const val CHANGE_FLARE_GUN_RELOAD_PREFERENCE_PATH = "change_flare_gun_reload_preference"

private const val UNLOAD_FLARE_GUN_PATH = "unload_flare_gun"

private const val CLIENT_FLARE_SETTINGS_PATH = "client_flare_settings"

private const val SERVER_FLARE_CONFIG_PATH = "server_flare_config"

private const val SPAWN_FLARE_SMOKE_CLOUD_PATH = "spawn_flare_smoke_cloud"

private const val CULL_FLARE_SMOKE_CLOUDS_PATH = "cull_flare_smoke_clouds"

/** Codec representation for "no color selected yet". */
private const val UNSET_COLOR_PACKET_ID = -1
