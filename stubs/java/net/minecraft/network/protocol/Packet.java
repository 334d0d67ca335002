// Stand-in for Minecraft's Packet: a message sent to a player's client.
package net.minecraft.network.protocol;

public interface Packet {
}
