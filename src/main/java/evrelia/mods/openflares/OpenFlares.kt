/*
 * Logs startup information when init is called: first the packaged build version and the network
 * protocol version, then the message produced by the domain bootstrap created along with this
 * object.
 */
package evrelia.mods.openflares

import evrelia.mods.openflares.domain.OpenFlaresDomainBootstrap
import evrelia.mods.openflares.network.OpenFlaresNetworkInfo
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Main mod entry point.
 */
object OpenFlares {
    const val MOD_ID = "open_flares"

    @JvmField
    val LOGGER: Logger = LoggerFactory.getLogger("OpenFlares")

    private val bootstrap = OpenFlaresDomainBootstrap()

    fun init() {
        LOGGER.info("OpenFlares build id: {}; OpenFlares network version: {}", OpenFlaresBuildInfo.version, OpenFlaresNetworkInfo.VERSION)
        LOGGER.info(bootstrap.initMessage())
    }
}
