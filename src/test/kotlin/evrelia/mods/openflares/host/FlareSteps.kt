package evrelia.mods.openflares.host

import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState
import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

/** Steps shared by the server-side host tests. */
internal object FlareSteps {
    val player get() = HostSession.runner.player
    val gun: ItemStack get() = player.mainHandItem

    /** Lets earlier flares burn out and message holds and request throttles pass, then holds a fresh gun in an empty inventory. */
    fun holdGun(loaded: FlareColor? = null, preference: FlareColor? = null) {
        HostSession.run("tick 100", "creative off")
        HostSession.emptyInventory()
        HostSession.run("hold flare_gun")
        loaded?.let { OpenFlaresFlareGunState.load(gun, it) }
        preference?.let { OpenFlaresFlareGunState.setReloadPreference(gun, it) }
    }

    /** Fills every empty main inventory slot with a flare gun, so nothing more fits. */
    fun fillInventory() {
        val inventory = player.inventory
        for (slot in 0 until 36) if (inventory.getItem(slot).isEmpty) inventory.setItem(slot, ItemStack(gun.item))
    }

    fun count(path: String): Int {
        val inventory = player.inventory
        return (0 until inventory.containerSize).map(inventory::getItem)
            .filter { !it.isEmpty && it.item.toString() == "open_flares:$path" }.sumOf { it.count }
    }

    /** The hover lines that the runner's `inventory` shows under the held gun's name. */
    fun tooltip(): List<String> = HostSession.run("inventory")
        .dropWhile { !it.startsWith("slot ${player.inventory.selectedSlot}: ") }.drop(2)
        .takeWhile { it.startsWith("  ") }.map { it.trim() }

    fun model(): String = gun.get(DataComponents.ITEM_MODEL).toString()

    private val spawn = Regex("""^payload S2C to (\w+): SpawnFlareSmokeCloudPayload\(cloudId=\d+, createdAtGameTime=\d+, x=([^,]+), y=([^,]+), z=([^,]+),""")

    /** Positions of the smoke clouds spawned for one player, in the order sent. */
    fun clouds(lines: List<String>, to: String = "Player"): List<Vec3> = lines.mapNotNull { spawn.find(it) }
        .filter { it.groupValues[1] == to }
        .map { Vec3(it.groupValues[2].toDouble(), it.groupValues[3].toDouble(), it.groupValues[4].toDouble()) }

    fun culls(lines: List<String>, to: String) = lines.count { it.startsWith("payload S2C to $to: CullFlareSmokeCloudsPayload(") }
}
