// Stand-in for Minecraft's StructureManager (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Structure lookups for a level; no world generation runs here, so no structure is ever found. */
public class StructureManager {
	public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> structure) {
		return StructureStart.f_73561_;
	}
}
