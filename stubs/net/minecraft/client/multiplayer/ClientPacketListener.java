// Stand-in for Minecraft's ClientPacketListener: the client's server connection, compared by identity only.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
