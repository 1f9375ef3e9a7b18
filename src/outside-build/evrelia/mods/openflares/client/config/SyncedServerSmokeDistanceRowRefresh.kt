/*
 * Wraps an OpenFlaresConfigScreen as a no-argument callback that calls its refresh method; arity 0
 * matches the empty refresh()V signature.
 */
package evrelia.mods.openflares.client.config

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SyncedServerSmokeDistanceRowRefresh(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    OpenFlaresConfigScreen::class.java,
    "refresh",
    "refresh()V",
    0,
), () -> Unit {
    /**
     * The cast runs on each call and throws ClassCastException if the receiver is not an
     * OpenFlaresConfigScreen.
     */
    override fun invoke() {
        (receiver as OpenFlaresConfigScreen).refresh()
    }
}
