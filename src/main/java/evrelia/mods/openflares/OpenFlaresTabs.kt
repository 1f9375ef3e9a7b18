/*
 * Registers a single creative mode tab that lists every item from OpenFlaresItems and shows the
 * flare gun as its icon. The tab is created and registered once by init, and later calls keep the
 * first tab.
 */
package evrelia.mods.openflares

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack

object OpenFlaresTabs {
	private const val OPENFLARES_TAB_NAME = "open_flares"
	private const val OPENFLARES_TAB_TRANSLATION_KEY = "itemGroup.open_flares.open_flares"

	private fun createTabId(path: String): Identifier =
		Identifier.fromNamespaceAndPath("open_flares", path)

	private fun displayOpenFlaresItems(
		_parameters: CreativeModeTab.ItemDisplayParameters,
		output: CreativeModeTab.Output
	) {
		// The item list is read each time the tab's contents are built, not when createTab runs.
		for (item in OpenFlaresItems.allItems()) {
			output.accept(item)
		}
	}

	private fun createTab(): CreativeModeTab = CreativeModeTab.builder(
		CreativeModeTab.Row.TOP,
		0
	)
		.title(Component.translatable(OPENFLARES_TAB_TRANSLATION_KEY))
		.icon { ItemStack(OpenFlaresItems.flareGunItem()) }
		.displayItems(::displayOpenFlaresItems)
		.build()

	lateinit var OPEN_FLARES: CreativeModeTab
		private set

	fun init() {
		if (this::OPEN_FLARES.isInitialized) {
			return
		}

		OPEN_FLARES = Registry.register(
			BuiltInRegistries.CREATIVE_MODE_TAB,
			createTabId(OPENFLARES_TAB_NAME),
			createTab()
		)
	}
}
