/*
 * Keeps overlay messages from overwriting each other for each player. An important message stores
 * a deadline in that player's own tick count, and low-priority messages are dropped until the
 * deadline passes. The shared map lives in a single object, and entries leave it only when an
 * expired one is checked or when retainPlayers prunes ids.
 */
package evrelia.mods.openflares

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

object OpenFlaresPlayerOverlayMessages {
	private val importantMessageUntilTickByPlayerId = mutableMapOf<UUID, Int>()

	fun sendImportant(player: ServerPlayer, message: Component, holdTicks: Int) {
		// The deadline is inclusive. With tickCount 100 and holdTicks 40, low-priority messages
		// are suppressed through tick 140 and allowed again from 141. A later call replaces the
		// earlier deadline.
		importantMessageUntilTickByPlayerId[player.uuid] = player.tickCount + holdTicks
		sendOverlay(player, message)
	}

	fun sendLowPriority(player: ServerPlayer, message: Component) {
		if (hasImportantMessage(player)) {
			return
		}

		sendOverlay(player, message)
	}

	fun retainPlayers(playerIds: Set<UUID>) {
		// Drops every entry whose id is not in playerIds. An empty set clears the whole map.
		importantMessageUntilTickByPlayerId.keys.retainAll(playerIds)
	}

	private fun hasImportantMessage(player: ServerPlayer): Boolean {
		val protectedUntilTick = importantMessageUntilTickByPlayerId[player.uuid] ?: return false
		if (player.tickCount <= protectedUntilTick) {
			return true
		}

		// Expired entries are removed here lazily, so the next check for this player returns false
		// at the lookup.
		importantMessageUntilTickByPlayerId.remove(player.uuid)
		return false
	}

	// Looks up the message methods reflectively: overlay first, then system message with flag, then plain system message.
	private fun sendOverlay(player: ServerPlayer, message: Component) {
		// Matches public methods by exact signature. The second parameter must be the primitive
		// boolean, not a boxed Boolean.
		val displayClientMessage = player.javaClass.methods.firstOrNull {
			it.name == "displayClientMessage" &&
				it.parameterTypes.size == 2 &&
				it.parameterTypes[0] == Component::class.java &&
				it.parameterTypes[1] == java.lang.Boolean.TYPE
		}
		if (displayClientMessage != null) {
			displayClientMessage.invoke(player, message, true)
			return
		}

		val sendSystemMessageWithFlag = player.javaClass.methods.firstOrNull {
			it.name == "sendSystemMessage" &&
				it.parameterTypes.size == 2 &&
				it.parameterTypes[0] == Component::class.java &&
				it.parameterTypes[1] == java.lang.Boolean.TYPE
		}
		if (sendSystemMessageWithFlag != null) {
			sendSystemMessageWithFlag.invoke(player, message, true)
			return
		}

		val sendSystemMessage = player.javaClass.methods.firstOrNull {
			it.name == "sendSystemMessage" &&
				it.parameterTypes.size == 1 &&
				it.parameterTypes[0] == Component::class.java
		}
		// If none of the three methods exists, nothing is sent and no error is raised.
		sendSystemMessage?.invoke(player, message)
	}
}
