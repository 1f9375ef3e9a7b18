/*
 * An empty singleton object with no members or initialization code.
 */
package evrelia.mods.openflares.platform

object OpenFlaresNeoForgeConfigScreenRegistration
