// Stand-in for Minecraft's StructureManager (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Structure lookups for a level. No world generation runs here: a structure exists where the host placed one
 * (its registry entry and the box it covers).
 */
public class StructureManager {
	private record Placed(ResourceKey<Structure> key, AABB box, StructureStart start) {}

	private final List<Placed> placed = new ArrayList<>();

	/** The host generates a structure of that id over the box (registering the id on first use). */
	public void place(ResourceKey<Structure> key, AABB box) {
		ForgeRegistry<Structure> registry = ForgeRegistry.of(Registries.f_256944_);
		if (!registry.containsKey(key.m_135782_()))
			registry.register(key.m_135782_(), new Structure());
		placed.add(new Placed(key, box, new StructureStart(registry.getValue(key.m_135782_()))));
	}

	public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> structure) {
		for (Placed p : placed) {
			if (p.key().equals(structure) && p.box().m_82390_(Vec3.m_82512_(pos)))
				return p.start();
		}
		return StructureStart.f_73561_;
	}
}
