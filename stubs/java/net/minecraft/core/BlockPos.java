// Stand-in for Minecraft's BlockPos: block coordinates.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public record BlockPos(int x, int y, int z) {
    /**
     * Writes three ints; Minecraft packs the position into one long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.x).writeInt(p.y).writeInt(p.z),
            buf -> new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));

    public BlockPos immutable() {
        return this;
    }
}
