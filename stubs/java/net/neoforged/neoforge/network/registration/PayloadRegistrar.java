// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's codec and server handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> HANDLERS = new ConcurrentHashMap<>();

    public PayloadRegistrar optional() {
        // Changes nothing here, while NeoForge marks the payloads registered after it as optional.
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        HANDLERS.put(type, new Registration<>(codec, handler));
        return this;
    }
}
