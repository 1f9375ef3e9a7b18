/*
 * Runs timed flare gun reloads on the server, with at most one pending reload per player, keyed by
 * UUID. A reload request or a stored reload preference checks the main-hand gun and hands back any
 * loaded cartridge of another color. It then stamps a random session id and the duration onto the
 * stack and records the player tick at which the reload ends. On each server tick, every online
 * player's pending entry is checked against the held stack: a mismatch cancels the reload, and
 * reaching the target tick consumes a cartridge and loads the color. The map is the only shared
 * state and is pruned of offline players on each tick.
 */
package evrelia.mods.openflares.flare

import java.util.UUID

import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack

import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.OpenFlaresNetworking

object OpenFlaresFlareGunReloads {
    /**
     * Holds one entry per player; an entry leaves the map on cancel, on finish, when its player
     * goes offline, or through clearRuntimeState.
     */
    private val pendingReloadsByPlayerId = linkedMapOf<UUID, PendingReload>()

    fun handleReloadRequest(
        player: ServerPlayer,
        hand: InteractionHand,
        preferenceKeyName: String,
    ) {
        // Off-hand requests are ignored silently; every later step reads mainHandItem, so reload
        // state only ever lives on the main-hand stack.
        if (hand != InteractionHand.MAIN_HAND) {
            return
        }

        val stack = OpenFlaresFlareGunCartridges.flareGunStack(player, hand) ?: return
        val preferredColor = OpenFlaresFlareGunState.reloadPreference(stack)
        // With no stored preference, creative players (instabuild) and players holding a non-empty
        // cartridge get the selection screen; everyone else gets an error.
        if (preferredColor == null) {
            if (!player.abilities.instabuild && !OpenFlaresFlareGunCartridges.hasAnyNonEmptyCartridge(player)) {
                OpenFlaresFlareGunMessages.sendError(
                    player,
                    Component.translatable("message.open_flares.flare_gun.no_cartridges_for_reload"),
                )
            } else {
                OpenFlaresNetworking.openFlareCartridgeSelection(
                    player,
                    hand,
                    true,
                    false,
                    true,
                    false,
                )
            }
            return
        }

        if (OpenFlaresFlareGunState.loadedColor(stack) == preferredColor) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable(
                    "message.open_flares.flare_gun.already_loaded",
                    preferredColor.displayName(),
                ),
            )
            return
        }

        // Creative players skip the cartridge check; preferenceKeyName is passed only into the
        // error text.
        if (!player.abilities.instabuild && !OpenFlaresFlareGunCartridges.hasCartridge(player, preferredColor)) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable(
                    "message.open_flares.flare_gun.preferred_cartridge_missing",
                    preferredColor.displayName(),
                    preferenceKeyName,
                ),
            )
            return
        }

        startReloadWithColor(player, preferredColor)
    }

    fun reloadFromPreference(
        player: ServerPlayer,
        stack: ItemStack,
    ): Boolean {
        // Uses identity (!==), not equality: the caller's stack must be the exact object in the
        // main hand, because the session is written onto that object.
        if (stack !== player.mainHandItem) {
            return false
        }

        val preferredColor = OpenFlaresFlareGunState.reloadPreference(stack) ?: return false
        return startReloadWithColor(player, preferredColor)
    }

    fun handleServerTick(server: MinecraftServer) {
        val onlinePlayerIds = linkedSetOf<UUID>()
        for (player in server.playerList.players) {
            onlinePlayerIds += player.uuid
            val pendingReload = pendingReloadsByPlayerId[player.uuid] ?: continue
            // A null result means the held item is no longer this reload's gun, already holds a
            // color, or carries another session id; the reload is cancelled with a notice.
            if (reloadValidStack(player, pendingReload) == null) {
                cancelPendingReload(player, notify = true)
                continue
            }

            // Compares against the player's own tickCount, not server time. With tickCount 1000
            // and a 40-tick duration, completeTick is 1040, and the reload finishes on the first
            // pass where tickCount reaches 1040.
            if (player.tickCount >= pendingReload.completeTick) {
                finishPendingReload(player, pendingReload)
            }
        }

        // Forget reloads of players who are no longer online.
        pendingReloadsByPlayerId.keys.retainAll(onlinePlayerIds)
    }

    /**
     * Drops every entry without touching session ids already written onto item stacks.
     */
    fun clearRuntimeState() {
        pendingReloadsByPlayerId.clear()
    }

    fun startReloadWithColor(
        player: ServerPlayer,
        color: FlareColor,
    ): Boolean {
        val stack = player.mainHandItem
        if (!OpenFlaresFlareGunState.isFlareGun(stack)) {
            return false
        }

        // A still-valid reload for the same color is left running and counts as success. An
        // invalid one is cancelled quietly. A valid one for another color keeps running until the
        // checks below pass, so a failed check leaves it in place.
        val existingReload = pendingReloadsByPlayerId[player.uuid]
        if (existingReload != null) {
            val existingValidStack = reloadValidStack(player, existingReload)
            if (existingValidStack != null) {
                if (existingReload.color == color) {
                    return true
                }
            } else {
                cancelPendingReload(player, notify = false)
            }
        }

        val currentLoadedColor = OpenFlaresFlareGunState.loadedColor(stack)
        if (currentLoadedColor == color) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable("message.open_flares.flare_gun.already_loaded", color.displayName()),
            )
            return false
        }

        if (!player.abilities.instabuild && !OpenFlaresFlareGunCartridges.hasCartridge(player, color)) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable("message.open_flares.flare_gun.missing_cartridge", color.displayName()),
            )
            return false
        }

        if (existingReload != null) {
            cancelPendingReload(player, notify = false)
        }

        // A different loaded cartridge is taken out and handed back (or dropped) before reloading.
        val replacedColor = currentLoadedColor?.takeIf { it != color }
        // Null when nothing was replaced, otherwise the result of returnToInventoryOrDrop.
        // Unloading here also clears the loaded color, which reloadValidStack requires before it
        // accepts the stack.
        val replacedReturnedToInventory =
            replacedColor?.let { previousColor ->
                OpenFlaresFlareGunState.unload(stack)
                OpenFlaresFlareGunCartridges.returnToInventoryOrDrop(
                    player,
                    ItemStack(OpenFlaresItems.flareCartridgeItem(previousColor)),
                )
            }

        // Negative config values clamp to 0. A duration of 0 finishes within this call, so no
        // start sound or start message is sent.
        val durationTicks = OpenFlaresConfig.values().flares.reloadDurationTicks.coerceAtLeast(0)
        // The random id ties the map entry to this one stack. Switching to another flare gun fails
        // the session check in reloadValidStack.
        val sessionId = UUID.randomUUID().toString()
        OpenFlaresFlareGunState.setReloadSession(stack, sessionId, durationTicks)

        val pendingReload =
            PendingReload(
                color = color,
                sessionId = sessionId,
                completeTick = player.tickCount + durationTicks,
            )
        pendingReloadsByPlayerId[player.uuid] = pendingReload

        if (durationTicks <= 0) {
            return finishPendingReload(player, pendingReload)
        }

        OpenFlaresFlareGunAudio.publishReloadStarted(player, sessionId, durationTicks)
        val message =
            if (replacedColor != null && replacedReturnedToInventory == false) {
                Component.translatable(
                    "message.open_flares.flare_gun.reload_replace_started_dropped",
                    replacedColor.displayName(),
                    color.displayName(),
                )
            } else if (replacedColor != null) {
                Component.translatable(
                    "message.open_flares.flare_gun.reload_replace_started",
                    replacedColor.displayName(),
                    color.displayName(),
                )
            } else {
                Component.translatable("message.open_flares.flare_gun.reload_started", color.displayName())
            }
        OpenFlaresFlareGunMessages.sendStatus(player, message)
        return true
    }

    /**
     * Does nothing when no entry exists. Otherwise it clears the session from every matching stack
     * in both hands and the inventory, because the gun may have moved since the reload began.
     */
    fun cancelPendingReload(
        player: ServerPlayer,
        notify: Boolean,
    ) {
        val pendingReload = pendingReloadsByPlayerId.remove(player.uuid) ?: return
        clearReloadSession(player, pendingReload.sessionId)
        OpenFlaresFlareGunAudio.publishReloadStopped(player)
        if (notify) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable("message.open_flares.flare_gun.reload_canceled"),
            )
        }
    }

    /**
     * Validates again because startReloadWithColor calls this directly when the duration is zero.
     * The entry and the session id are cleared before the cartridge is consumed, so if consumption
     * fails, the gun stays unloaded and no reload remains pending.
     */
    private fun finishPendingReload(
        player: ServerPlayer,
        pendingReload: PendingReload,
    ): Boolean {
        val stack = reloadValidStack(player, pendingReload) ?: run {
            cancelPendingReload(player, notify = true)
            return false
        }

        pendingReloadsByPlayerId.remove(player.uuid)
        OpenFlaresFlareGunState.setReloadSessionId(stack, null)
        OpenFlaresFlareGunAudio.publishReloadStopped(player)

        // Read before consumption and load change the stack, so a spent cartridge left in the gun
        // comes back as an empty cartridge item.
        val shouldReturnEmptyCartridge = OpenFlaresFlareGunState.isLoadedEmpty(stack)
        if (!OpenFlaresFlareGunCartridges.consumeCartridge(player, pendingReload.color)) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable("message.open_flares.flare_gun.reload_canceled"),
            )
            return false
        }
        if (shouldReturnEmptyCartridge) {
            OpenFlaresFlareGunCartridges.returnToInventoryOrDrop(
                player,
                ItemStack(OpenFlaresItems.emptyFlareCartridgeItem()),
            )
        }

        val loadedColor = pendingReload.color
        OpenFlaresFlareGunState.load(stack, loadedColor)
        OpenFlaresFlareGunMessages.sendStatus(
            player,
            Component.translatable("message.open_flares.flare_gun.loaded", loadedColor.displayName()),
        )
        return true
    }

    /**
     * Returns the main-hand stack only if it is a flare gun, holds no loaded color, and carries
     * this reload's session id; otherwise it returns null.
     */
    private fun reloadValidStack(
        player: ServerPlayer,
        pendingReload: PendingReload,
    ): ItemStack? {
        val stack = player.mainHandItem
        if (!OpenFlaresFlareGunState.isFlareGun(stack)) {
            return null
        }
        if (OpenFlaresFlareGunState.loadedColor(stack) != null) {
            return null
        }
        if (OpenFlaresFlareGunState.reloadSessionId(stack) != pendingReload.sessionId) {
            return null
        }
        return stack
    }

    private fun clearReloadSession(
        player: ServerPlayer,
        sessionId: String,
    ) {
        clearSessionIfMatches(sessionId, player.mainHandItem)
        clearSessionIfMatches(sessionId, player.offhandItem)

        val inventory = player.inventory
        // Scans every container slot, because the session id may sit on a stack that is now
        // outside either hand.
        for (slot in 0 until inventory.containerSize) {
            clearSessionIfMatches(sessionId, inventory.getItem(slot))
        }

        // Marks the inventory changed after session ids may have been cleared from its stacks.
        inventory.setChanged()
    }

    private fun clearSessionIfMatches(
        sessionId: String,
        stack: ItemStack,
    ) {
        if (OpenFlaresFlareGunState.reloadSessionId(stack) == sessionId) {
            OpenFlaresFlareGunState.setReloadSessionId(stack, null)
        }
    }

    /**
     * completeTick is measured in the owning player's tickCount, not in server ticks.
     */
    private data class PendingReload(
        val color: FlareColor,
        val sessionId: String,
        val completeTick: Int,
    )
}
