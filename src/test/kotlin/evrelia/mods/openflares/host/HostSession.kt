package evrelia.mods.openflares.host

import host.Runner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.world.item.ItemStack

/**
 * One stand-in host per test JVM (surefire forks a fresh JVM for each test class), started from the mod's
 * entrypoints by the runner; run() feeds host events and returns what the runner printed for them.
 */
object HostSession {
    private val output = ByteArrayOutputStream()
    private val configFolder = FabricLoader.getInstance().configDir.also { it.toFile().deleteRecursively() }
    val runner = Runner(PrintStream(output, true, Charsets.UTF_8)).also { it.start() }
    val startOutput: List<String> = take()

    fun run(vararg events: String): List<String> {
        events.forEach(runner::run)
        return take()
    }

    /** Empties the local player's inventory and selects the first hotbar slot. */
    fun emptyInventory() {
        val inventory = runner.player.inventory
        for (slot in 0 until inventory.containerSize) inventory.setItem(slot, ItemStack.EMPTY)
        inventory.selectedSlot = 0
    }

    private fun take(): List<String> {
        val lines = output.toString(Charsets.UTF_8).lines().filter { it.isNotBlank() }
        output.reset()
        return lines
    }
}
