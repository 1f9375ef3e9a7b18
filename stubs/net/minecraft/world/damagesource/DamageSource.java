// Stand-in for Minecraft's DamageSource: the token hurt() takes; its kind and attacker are not read in this host.
package net.minecraft.world.damagesource;

public class DamageSource {
}
