/*
 * Lazily reads the version property from a packaged properties resource once, on first access. It
 * falls back to unknown when the resource is absent or the value is missing or blank.
 */
package evrelia.mods.openflares

import java.util.Properties

/**
 * Exposes packaged build metadata.
 */
object OpenFlaresBuildInfo {
    private const val RESOURCE_PATH = "/open_flares-build.properties"

    val version: String by lazy {
        val properties = Properties()
        OpenFlaresBuildInfo::class.java.getResourceAsStream(RESOURCE_PATH).use { stream ->
            if (stream != null) {
                properties.load(stream)
            }
        }
        properties.getProperty("version")?.takeIf { it.isNotBlank() }
            ?: "unknown"
    }
}
