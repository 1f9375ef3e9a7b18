// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer with Minecraft's wire encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public RegistryFriendlyByteBuf() {}

    /** Wraps bytes for reading (the receiving side). */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    private RegistryFriendlyByteBuf writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past end of buffer (" + writerIndex + " bytes)");
        return data[readerIndex++];
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    // Big-endian, as Netty's ByteBuf.
    public RegistryFriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    public RegistryFriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    // VarInt: 7 bits per byte, low group first, high bit set while more bytes follow (negatives take 5 bytes).
    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i >= 5) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    public RegistryFriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    // UTF-8 bytes prefixed by their VarInt length; the reader enforces a character limit.
    public RegistryFriendlyByteBuf writeUtf(String value) {
        // Only the character count is checked here, and the failure is an
        // IllegalArgumentException, while Minecraft also rejects too many UTF-8 bytes and throws
        // EncoderException for either case.
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (" + value.length() + " > 32767)");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        // Length failures here are IllegalStateException, where Minecraft throws DecoderException.
        if (byteLength > maxLength * 3) throw new IllegalStateException("String buffer too long (" + byteLength + " > " + maxLength * 3 + ")");
        if (byteLength < 0 || byteLength > readableBytes()) throw new IndexOutOfBoundsException("String length " + byteLength + " past end of buffer");
        String value = new String(data, readerIndex, byteLength, StandardCharsets.UTF_8);
        readerIndex += byteLength;
        if (value.length() > maxLength) throw new IllegalStateException("String too long (" + value.length() + " > " + maxLength + ")");
        return value;
    }
}
