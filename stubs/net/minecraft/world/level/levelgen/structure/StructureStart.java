// Stand-in for Minecraft's StructureStart (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.levelgen.structure;

/** One generated structure in the world, as a structure lookup answers it. */
public class StructureStart {
	/** What a lookup answers when no structure is there. */
	public static final StructureStart f_73561_ = new StructureStart(null);

	private final Structure structure;

	public StructureStart(Structure structure) {
		this.structure = structure;
	}

	/** Only the "none here" start is invalid. */
	public boolean m_73603_() {
		return structure != null;
	}
}
