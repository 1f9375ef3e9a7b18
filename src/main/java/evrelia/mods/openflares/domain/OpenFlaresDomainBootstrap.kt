/*
 * Builds a one-line initialization message that names the core module's id, which is
 * openflares-core unless another module is passed.
 */
package evrelia.mods.openflares.domain

import evrelia.mods.openflares.core.OpenFlaresCoreModule

/**
 * Domain-level bootstrap contract.
 */
class OpenFlaresDomainBootstrap(
    private val coreModule: OpenFlaresCoreModule = OpenFlaresCoreModule(),
) {
    fun initMessage(): String =
        "Initializing OpenFlares through ${coreModule.id} -> openflares-domain"
}
