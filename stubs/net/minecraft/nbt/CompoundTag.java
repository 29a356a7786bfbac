// Stand-in for Minecraft's CompoundTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named tags. Getters answer 0, "", false or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public Tag m_128365_(String key, Tag tag) {
		return tags.put(key, tag);
	}

	public void m_128473_(String key) {
		tags.remove(key);
	}

	public boolean m_128441_(String key) {
		return tags.containsKey(key);
	}

	// contains with a type id; 99 matches any number
	public boolean m_128425_(String key, int type) {
		Tag tag = tags.get(key);
		if (tag == null)
			return false;
		return tag.m_7060_() == type || type == 99 && tag instanceof NumericTag;
	}

	public Set<String> m_128431_() {
		return tags.keySet();
	}

	public boolean m_128456_() {
		return tags.isEmpty();
	}

	public void m_128379_(String key, boolean value) {
		tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
	}

	public void m_128376_(String key, short value) {
		tags.put(key, new ShortTag(value));
	}

	public void m_128405_(String key, int value) {
		tags.put(key, new IntTag(value));
	}

	public void m_128356_(String key, long value) {
		tags.put(key, new LongTag(value));
	}

	public void m_128350_(String key, float value) {
		tags.put(key, new FloatTag(value));
	}

	public void m_128347_(String key, double value) {
		tags.put(key, DoubleTag.m_128500_(value));
	}

	public void m_128359_(String key, String value) {
		tags.put(key, new StringTag(value));
	}

	private Number number(String key) {
		return tags.get(key) instanceof NumericTag n ? n.number() : 0;
	}

	public boolean m_128471_(String key) {
		return number(key).byteValue() != 0;
	}

	public short m_128448_(String key) {
		return number(key).shortValue();
	}

	public int m_128451_(String key) {
		return number(key).intValue();
	}

	public long m_128454_(String key) {
		return number(key).longValue();
	}

	public float m_128457_(String key) {
		return number(key).floatValue();
	}

	public double m_128459_(String key) {
		return number(key).doubleValue();
	}

	public String m_128461_(String key) {
		return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
	}

	// get: the tag under the key, or null
	public Tag m_128423_(String key) {
		return tags.get(key);
	}

	// getCompound: a new empty tag (not stored) when missing
	public CompoundTag m_128469_(String key) {
		return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	// getList of the given element type; a new empty list when missing or of another type
	public ListTag m_128437_(String key, int type) {
		if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == type))
			return list;
		return new ListTag();
	}

	// merge: copies the other's tags in, merging nested compounds
	public CompoundTag m_128391_(CompoundTag other) {
		for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
			Tag value = entry.getValue();
			if (value instanceof CompoundTag nested && tags.get(entry.getKey()) instanceof CompoundTag mine)
				mine.m_128391_(nested);
			else
				tags.put(entry.getKey(), value.m_6426_());
		}
		return this;
	}

	@Override
	public byte m_7060_() {
		return 10;
	}

	@Override
	public CompoundTag m_6426_() {
		CompoundTag copy = new CompoundTag();
		for (Map.Entry<String, Tag> entry : tags.entrySet())
			copy.tags.put(entry.getKey(), entry.getValue().m_6426_());
		return copy;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		for (Map.Entry<String, Tag> entry : tags.entrySet()) {
			out.writeByte(entry.getValue().m_7060_());
			out.writeUTF(entry.getKey());
			entry.getValue().m_6434_(out);
		}
		out.writeByte(0);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag c && c.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		return tags.toString();
	}
}
