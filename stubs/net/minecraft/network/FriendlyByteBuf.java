// Stand-in for Minecraft's FriendlyByteBuf (not served here): plain replacement written from this mod's callers.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * A growable big-endian byte buffer with a read and a write position. Reading past what was written
 * throws IndexOutOfBoundsException.
 */
public class FriendlyByteBuf {
	private byte[] bytes = new byte[64];
	private int readerIndex;
	private int writerIndex;

	public boolean isReadable() {
		return writerIndex > readerIndex;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	private FriendlyByteBuf writeByte(int value) {
		if (writerIndex == bytes.length)
			bytes = Arrays.copyOf(bytes, bytes.length * 2);
		bytes[writerIndex++] = (byte) value;
		return this;
	}

	private byte readByte() {
		if (readerIndex >= writerIndex)
			throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
		return bytes[readerIndex++];
	}

	private FriendlyByteBuf writeBytes(byte[] data) {
		for (byte b : data)
			writeByte(b);
		return this;
	}

	private byte[] readBytes(int length) {
		if (length < 0 || readableBytes() < length)
			throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
		byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
		readerIndex += length;
		return out;
	}

	private FriendlyByteBuf writeLong(long value) {
		for (int shift = 56; shift >= 0; shift -= 8)
			writeByte((int) (value >>> shift));
		return this;
	}

	private long readLong() {
		if (readableBytes() < 8)
			readBytes(8);
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = value << 8 | readByte() & 0xFF;
		return value;
	}

	public FriendlyByteBuf writeInt(int value) {
		for (int shift = 24; shift >= 0; shift -= 8)
			writeByte(value >>> shift);
		return this;
	}

	public int readInt() {
		if (readableBytes() < 4)
			readBytes(4);
		int value = 0;
		for (int i = 0; i < 4; i++)
			value = value << 8 | readByte() & 0xFF;
		return value;
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		return writeByte(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public FriendlyByteBuf writeFloat(float value) {
		return writeInt(Float.floatToRawIntBits(value));
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public FriendlyByteBuf writeDouble(double value) {
		return writeLong(Double.doubleToRawLongBits(value));
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	// writeVarInt: 7 bits a byte, low bits first, high bit set while more follow
	public FriendlyByteBuf m_130130_(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return writeByte(value);
	}

	// readVarInt
	public int m_130242_() {
		int value = 0;
		for (int i = 0; i < 5; i++) {
			byte b = readByte();
			value |= (b & 0x7F) << i * 7;
			if ((b & 0x80) == 0)
				return value;
		}
		throw new RuntimeException("VarInt too big");
	}

	// writeUUID
	public FriendlyByteBuf m_130077_(UUID id) {
		writeLong(id.getMostSignificantBits());
		return writeLong(id.getLeastSignificantBits());
	}

	// readUUID
	public UUID m_130259_() {
		return new UUID(readLong(), readLong());
	}

	// writeUtf with the default limit of 32767 chars
	public FriendlyByteBuf m_130070_(String text) {
		return m_130072_(text, 32767);
	}

	// writeUtf: byte length as a varint, then UTF-8
	public FriendlyByteBuf m_130072_(String text, int maxLength) {
		if (text.length() > maxLength)
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		if (utf8.length > maxLength * 3)
			throw new IllegalArgumentException("String too big (was " + utf8.length + " bytes encoded, max " + maxLength * 3 + ")");
		m_130130_(utf8.length);
		return writeBytes(utf8);
	}

	// readUtf with a limit in chars
	public String m_130136_(int maxLength) {
		int length = m_130242_();
		if (length > maxLength * 3)
			throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
		if (length < 0)
			throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		String text = new String(readBytes(length), StandardCharsets.UTF_8);
		if (text.length() > maxLength)
			throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
		return text;
	}

	// writeNbt: null is written as the end tag
	public FriendlyByteBuf m_130079_(CompoundTag tag) {
		if (tag == null)
			return writeByte(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			NbtIo.m_128941_(tag, new DataOutputStream(out));
		} catch (IOException e) {
			// The IOException leaves here as UncheckedIOException, unlike Minecraft, which wraps
			// it in Netty's EncoderException.
			throw new UncheckedIOException(e);
		}
		return writeBytes(out.toByteArray());
	}

	// readNbt: null for the end tag
	public CompoundTag m_130260_() {
		if (readableBytes() > 0 && bytes[readerIndex] == 0) {
			readerIndex++;
			return null;
		}
		InputStream in = new InputStream() {
			@Override
			public int read() {
				return readByte() & 0xFF;
			}
		};
		try {
			// No byte count is kept while reading, unlike Minecraft, whose readNbt throws once a
			// tag passes 2097152 bytes; a failed read also leaves as UncheckedIOException rather
			// than EncoderException.
			return NbtIo.m_128928_(new DataInputStream(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
