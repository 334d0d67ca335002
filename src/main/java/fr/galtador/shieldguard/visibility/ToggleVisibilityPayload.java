/*
 * Client-to-server message asking to set the hidden flag of the block entity at a position.
 */
package fr.galtador.shieldguard.visibility;

import fr.galtador.shieldguard.ShieldGuard;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleVisibilityPayload(BlockPos pos, boolean hidden) implements CustomPacketPayload {

    public static final Type<ToggleVisibilityPayload> TYPE =
        new Type<>(ShieldGuard.id("toggle_visibility"));

    /**
     * Encodes the position followed by a single boolean, and rebuilds the record from them in that
     * order when decoding.
     */
    public static final StreamCodec<ByteBuf, ToggleVisibilityPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, ToggleVisibilityPayload::pos,
            ByteBufCodecs.BOOL, ToggleVisibilityPayload::hidden,
            ToggleVisibilityPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
