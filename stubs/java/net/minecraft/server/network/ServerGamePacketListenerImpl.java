// Stand-in for Minecraft's player connection: title packets reach the player's screen.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public record ServerGamePacketListenerImpl(ServerPlayer player) {
    /**
     * Other packets are dropped here, while Minecraft sends every packet to the client.
     */
    public void send(Packet packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) {
            player.show("title", p.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket p) {
            player.show("subtitle", p.text());
        }
    }
}
