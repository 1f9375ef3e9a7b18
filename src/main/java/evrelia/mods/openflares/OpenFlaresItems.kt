/*
 * Declares the mod's items as path-to-factory definitions and registers them under the mod
 * namespace in the item registry when init runs. Each registered instance is kept in a map keyed
 * by path. Every lookup goes through that map, so lookups fail until init has run. The definitions
 * list the flare gun, the empty cartridge, then the six colored cartridges, and allItems returns
 * them in that order.
 */
package evrelia.mods.openflares

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.world.item.Item
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.flare.OpenFlaresFlareGunItem

/**
 * Registered mod items.
 */
object OpenFlaresItems {
    private const val FLARE_GUN_NAME = "flare_gun"
    private const val EMPTY_FLARE_CARTRIDGE_NAME = "empty_flare_cartridge"

    /**
     * flareCartridgeItem finds a cartridge only if a color's id plus the _flare_cartridge suffix
     * appears in this list.
     */
    private val FLARE_CARTRIDGE_NAMES = listOf(
        "yellow_flare_cartridge",
        "green_flare_cartridge",
        "red_flare_cartridge",
        "black_flare_cartridge",
        "purple_flare_cartridge",
        "blue_flare_cartridge",
    )
    private val itemDefinitions = listOf(
        ItemDefinition(FLARE_GUN_NAME, ::createFlareGunItem),
        ItemDefinition(EMPTY_FLARE_CARTRIDGE_NAME, ::createSimpleItem),
    ) + FLARE_CARTRIDGE_NAMES.map { ItemDefinition(it, ::createSimpleItem) }

    /**
     * Insertion-ordered, filled only by init, and empty until then.
     */
    private val itemsByPath = LinkedHashMap<String, Item>()

    private fun createItemProperties(itemId: Identifier): Item.Properties {
        return Item.Properties().setId(ResourceKey.create(Registries.ITEM, itemId))
    }

    private fun createItemId(path: String): Identifier {
        return Identifier.fromNamespaceAndPath(OpenFlares.MOD_ID, path)
    }

    private fun createItemProperties(path: String): Item.Properties {
        return createItemProperties(createItemId(path))
    }

    private fun createSimpleItem(path: String): Item {
        return Item(createItemProperties(path))
    }

    private fun createFlareGunItem(path: String): Item {
        // Limits the flare gun to one per stack.
        return OpenFlaresFlareGunItem(createItemProperties(path).stacksTo(1))
    }

    /**
     * getValue throws NoSuchElementException when the path was never registered, for example
     * before init.
     */
    private fun item(path: String): Item {
        return itemsByPath.getValue(path)
    }

    fun allItems(): List<Item> {
        return itemDefinitions.map { item(it.path) }
    }

    fun flareGunItem(): Item {
        return item(FLARE_GUN_NAME)
    }

    fun emptyFlareCartridgeItem(): Item {
        return item(EMPTY_FLARE_CARTRIDGE_NAME)
    }

    /**
     * A color with id red maps to red_flare_cartridge; an id missing from the cartridge list makes
     * the lookup throw.
     */
    fun flareCartridgeItem(color: FlareColor): Item {
        return item("${color.id}_flare_cartridge")
    }

    fun flareCartridgeItems(): List<Item> {
        return FLARE_CARTRIDGE_NAMES.map(::item)
    }

    fun init() {
        // Makes repeated calls a no-op instead of registering the same ids again.
        if (itemsByPath.isNotEmpty()) return
        itemDefinitions.forEach { definition ->
            val itemId = createItemId(definition.path)
            itemsByPath[definition.path] = Registry.register(BuiltInRegistries.ITEM, itemId, definition.creator(definition.path))
        }
    }

    private data class ItemDefinition(
        val path: String,
        val creator: (String) -> Item,
    )
}
