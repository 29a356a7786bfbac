// Stand-in for the base mod's DomainExpansionEntityEntity (not served here): plain replacement written from this mod's callers.
package zenmevio.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A domain: a hollow sphere of radius 27 of the owner's wall block over a disc of its floor block, grown
 * outwards a few blocks a tick. Persistent data: CurrentDomainOwner (UUID), DomainID, DomainFloor,
 * DomainWall, forcestopdomain, DomainClashing, DomainClashingTick, DomainEntityTickDown (clash wear).
 * A clash (DomainClashingEntityEntity) mends its broken walls. It closes when forced, when its owner is gone, or
 * when a clash wears it down; closing puts every replaced block back, up to 1000 a tick, and then removes the entity.
 */
public class DomainExpansionEntityEntity extends Entity {
	private static final double CLASH_LIMIT = 400;
	private final List<BlockPos> changed = new ArrayList<>();
	private final List<BlockState> originals = new ArrayList<>();
	private final List<BlockState> placed = new ArrayList<>();
	private BlockPos center;
	private int expansion = -1;
	private boolean built;
	private boolean closing;

	public DomainExpansionEntityEntity(EntityType<? extends DomainExpansionEntityEntity> type, Level level) {
		super(type, level);
		m_20242_(true);
		this.f_19794_ = true;
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag compound) {
	}

	@Override
	protected void m_7380_(CompoundTag compound) {
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		if (!(m_9236_() instanceof ServerLevel))
			return;
		CompoundTag data = getPersistentData();
		if (closing) {
			restoreDomainProgress();
			return;
		}
		Entity owner = owner();
		if (data.m_128471_("forcestopdomain") || owner == null || !owner.m_6084_()) {
			closing = true;
			return;
		}
		if (expansion < 0)
			startBlockReplacement();
		else if (!built)
			buildOutwardExpansion();
		if (built)
			owner.getPersistentData().m_128379_("DomainOpening", false);
		if (data.m_128471_("DomainClashing")) {
			double wear = data.m_128459_("DomainEntityTickDown") + 1;
			data.m_128347_("DomainEntityTickDown", wear);
			if (wear >= CLASH_LIMIT)
				data.m_128379_("forcestopdomain", true);
		}
	}

	public Entity owner() {
		try {
			return ((ServerLevel) m_9236_()).m_8791_(UUID.fromString(getPersistentData().m_128461_("CurrentDomainOwner")));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** First tick: the floor disc under the centre and the centre column's top and bottom. */
	private void startBlockReplacement() {
		int radius = 27;
		int limit = 729;
		center = m_20183_();
		BlockState floor = block("DomainFloor");
		for (int dx = -27; dx <= radius; dx++)
			for (int dz = -27; dz <= radius; dz++)
				if (dx * dx + dz * dz <= limit)
					replaceBlockType(center.m_7918_(dx, -1, dz), floor);
		buildVertical(0, 0);
		expansion = 0;
	}

	/** Grows the wall outwards by 3 blocks of horizontal distance. */
	private void buildOutwardExpansion() {
		int radius = 27;
		int next = Math.min(radius, expansion + 3);
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++) {
				int horizontal = dx * dx + dz * dz;
				if (horizontal > expansion * expansion && horizontal <= next * next)
					buildVertical(dx, dz);
			}
		expansion = next;
		built = next >= radius;
	}

	/** The wall blocks of one column of the sphere. */
	private void buildVertical(int dx, int dz) {
		int radius = 27;
		if (dx * dx + dz * dz > 729)
			return;
		BlockState wall = block("DomainWall");
		for (int dy = -27; dy <= radius; dy++)
			if (isOuterLayer(dx, dy, dz))
				replaceBlockType(center.m_7918_(dx, dy, dz), wall);
	}

	private boolean isOuterLayer(int dx, int dy, int dz) {
		int distance = dx * dx + dy * dy + dz * dz;
		return distance <= 729 && distance > 676;
	}

	/** Places state at pos, remembering what was there; nothing outside the sphere is touched. */
	private void replaceBlockType(BlockPos pos, BlockState state) {
		int radius = 27;
		int low = -27;
		int dx = pos.m_123341_() - center.m_123341_();
		int dy = pos.m_123342_() - center.m_123342_();
		int dz = pos.m_123343_() - center.m_123343_();
		if (state == null || dx < low || dx > radius || dy < low || dy > radius || dz < low || dz > radius
				|| dx * dx + dy * dy + dz * dz > 729)
			return;
		BlockState old = m_9236_().m_8055_(pos);
		if (old == state)
			return;
		changed.add(pos);
		originals.add(old);
		placed.add(state);
		m_9236_().m_7731_(pos, state, 3);
	}

	/** Puts back blocks broken during a clash. */
	public void repairWalls() {
		for (int i = 0; i < changed.size(); i++)
			if (m_9236_().m_8055_(changed.get(i)) != placed.get(i))
				m_9236_().m_7731_(changed.get(i), placed.get(i), 3);
	}

	/** Undoes the newest changes first, so a block changed twice ends as it began. */
	private void restoreDomainProgress() {
		int perTick = 1000;
		int count = 0;
		while (!changed.isEmpty() && count < perTick) {
			int last = changed.size() - 1;
			m_9236_().m_7731_(changed.remove(last), originals.remove(last), 3);
			placed.remove(last);
			count++;
		}
		if (!changed.isEmpty())
			return;
		Entity owner = owner();
		if (owner != null) {
			owner.getPersistentData().m_128379_("DomainOpening", false);
			owner.getPersistentData().m_128379_("DomainClashing", false);
		}
		m_146870_();
	}

	/** The block named by a persistent-data key; an unknown id gives null, and that part is not built. */
	private BlockState block(String key) {
		ResourceLocation id = ResourceLocation.m_135820_(getPersistentData().m_128461_(key));
		Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
		return block == null ? null : block.m_49966_();
	}
}
