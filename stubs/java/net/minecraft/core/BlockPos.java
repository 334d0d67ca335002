// Stand-in for Minecraft's BlockPos: block coordinates.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public record BlockPos(int x, int y, int z) {
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BlockPos decode(ByteBuf buf) {
            return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        }

        @Override
        public void encode(ByteBuf buf, BlockPos p) {
            buf.writeInt(p.x).writeInt(p.y).writeInt(p.z);
        }
    };

    public BlockPos immutable() {
        return this;
    }
}
