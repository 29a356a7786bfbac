// Stand-in for Minecraft's NbtIo (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: a root compound with an empty name, gzipped for the compressed forms. */
public class NbtIo {
	// readCompressed(File)
	public static CompoundTag m_128937_(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return m_128939_(in);
		}
	}

	// readCompressed(InputStream)
	public static CompoundTag m_128939_(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
		return m_128928_(in);
	}

	// writeCompressed(CompoundTag, File)
	public static void m_128944_(CompoundTag tag, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			m_128947_(tag, out);
		}
	}

	// writeCompressed(CompoundTag, OutputStream)
	public static void m_128947_(CompoundTag tag, OutputStream stream) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
		m_128941_(tag, out);
		out.close();
	}

	// write: the root compound, uncompressed
	public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
		out.writeByte(tag.m_7060_());
		out.writeUTF("");
		tag.m_6434_(out);
	}

	// read: the root compound, uncompressed
	public static CompoundTag m_128928_(DataInput in) throws IOException {
		byte type = in.readByte();
		if (type != 10)
			throw new IOException("Root tag must be a named compound tag");
		in.readUTF();
		return (CompoundTag) readPayload(in, type, 0);
	}

	private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
		if (depth > 512)
			throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		switch (type) {
			case 1: return new ByteTag(in.readByte());
			case 2: return new ShortTag(in.readShort());
			case 3: return new IntTag(in.readInt());
			case 4: return new LongTag(in.readLong());
			case 5: return new FloatTag(in.readFloat());
			case 6: return DoubleTag.m_128500_(in.readDouble());
			case 8: return new StringTag(in.readUTF());
			case 9: {
				byte elementType = in.readByte();
				int size = in.readInt();
				ListTag list = new ListTag();
				for (int i = 0; i < size; i++)
					list.add(readPayload(in, elementType, depth + 1));
				return list;
			}
			case 10: {
				CompoundTag compound = new CompoundTag();
				byte child;
				while ((child = in.readByte()) != 0) {
					String key = in.readUTF();
					compound.m_128365_(key, readPayload(in, child, depth + 1));
				}
				return compound;
			}
			default:
				// Tag types 7, 11 and 12 (byte, int and long arrays) throw here, unlike Minecraft,
				// which reads all three.
				throw new IOException("Unsupported NBT tag type " + type);
		}
	}
}
