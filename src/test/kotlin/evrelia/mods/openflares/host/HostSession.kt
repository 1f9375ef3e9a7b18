package evrelia.mods.openflares.host

import host.Runner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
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

    /** Sets `key = value` lines in the server config file, then reloads it as an operator; returns what was printed. */
    fun serverConfig(vararg settings: String): List<String> {
        val file = configFolder.resolve("open_flares-server.toml")
        var text = Files.readString(file)
        for (setting in settings) {
            val line = Regex("(?m)^" + Regex.escape(setting.substringBefore(" =")) + " = .*$")
            require(line.containsMatchIn(text)) { "no config key in: $setting" }
            text = line.replace(text, Regex.escapeReplacement(setting))
        }
        Files.writeString(file, text)
        return run("op on", "command openflares reload server")
    }

    private fun take(): List<String> {
        val lines = output.toString(Charsets.UTF_8).lines().filter { it.isNotBlank() }
        output.reset()
        return lines
    }
}
