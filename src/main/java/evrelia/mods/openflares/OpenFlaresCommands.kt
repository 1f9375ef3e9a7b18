/*
 * Registers the /openflares reload server command, which only sources passing the gamemaster
 * permission check can see and run. Running it reloads the runtime config first, then syncs it to
 * connected players through the networking layer. It reports the number of synced players both to
 * the command source and to the log.
 */
package evrelia.mods.openflares

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.context.CommandContext
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.network.OpenFlaresNetworking

/**
 * Server commands registered by the mod.
 */
object OpenFlaresCommands {
    private const val RELOAD_PERMISSION_LEVEL = 2

    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        registerRoot(dispatcher, "openflares")
    }

    private fun registerRoot(dispatcher: CommandDispatcher<CommandSourceStack>, rootName: String) {
        dispatcher.register(
            Commands.literal(rootName)
                .then(
                    Commands.literal("reload")
                        .requires(OpenFlaresCommands::canReloadServerConfig)
                        .then(
                            Commands.literal("server")
                                .executes(OpenFlaresCommands::reloadServerConfig),
                        ),
                ),
        )
    }

    private fun canReloadServerConfig(source: CommandSourceStack): Boolean {
        return Commands.LEVEL_GAMEMASTERS.check(source.permissions())
    }

    private fun reloadServerConfig(context: CommandContext<CommandSourceStack>): Int {
        // Runs before the sync call, so anything the sync reads already reflects the reload.
        OpenFlaresConfig.reloadRuntime()
        val syncedPlayerCount = OpenFlaresNetworking.syncServerConfig(context.source.server)
        // The true flag also broadcasts the success message to other operators.
        context.source.sendSuccess(
            { Component.translatable("command.open_flares.reload.server.success", syncedPlayerCount) },
            true,
        )
        OpenFlares.LOGGER.info("Reloaded OpenFlares server config; synced to {} players", syncedPlayerCount)
        // Brigadier treats the return value as the command result. With no players online the
        // count is 0, so it is raised to 1 and the command still reports success.
        return syncedPlayerCount.coerceAtLeast(1)
    }
}
