/*
 * Client-to-server message asking to set the style and shape bytes of the block entity at a
 * position.
 */
package fr.galtador.shieldguard.visibility;

import fr.galtador.shieldguard.ShieldGuard;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetAppearancePayload(BlockPos pos, byte style, byte shape) implements CustomPacketPayload {

    /**
     * The payload id is "set_appearance", resolved through ShieldGuard.id.
     */
    public static final Type<SetAppearancePayload> TYPE =
        new Type<>(ShieldGuard.id("set_appearance"));

    /**
     * Writes the position, then style, then shape, and decodes in that same order back through the
     * record constructor. Reordering these pairs changes the wire format on both sides.
     */
    public static final StreamCodec<ByteBuf, SetAppearancePayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, SetAppearancePayload::pos,
            ByteBufCodecs.BYTE, SetAppearancePayload::style,
            ByteBufCodecs.BYTE, SetAppearancePayload::shape,
            SetAppearancePayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
