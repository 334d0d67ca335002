// Stand-in for NeoForge's PacketDistributor: a payload to the integrated server, encoded, decoded and handled there.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        var reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.HANDLERS.get(payload.type());
        if (reg == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        // The payload is encoded, decoded and handled here at once, instead of being sent over the
        // connection.
        ByteBuf buf = Unpooled.buffer();
        reg.codec().encode(buf, payload);
        T received = reg.codec().decode(buf);
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        reg.handler().handle(received, () -> sender);
    }
}
