// Stand-in for Minecraft's Level (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Blocks by position and the entities of one dimension. */
public abstract class Level implements LevelAccessor {
	/**
	 * Build height here is fixed at -64 to 320 for every dimension. In Minecraft it comes from the
	 * dimension type, and the nether spans 0 to 256.
	 */
	private static final int MIN_Y = -64;
	private static final int MAX_Y = 320;

	public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_,
			new ResourceLocation("overworld"));
	/** The nether: a second dimension, so a player can change dimension (Forge's dimension-change events). */
	public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_,
			new ResourceLocation("the_nether"));

	private final ResourceKey<Level> dimension;
	private final boolean clientSide;
	private final Map<Long, BlockState> blocks = new HashMap<>();
	private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
	private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
	private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
	private final WorldBorder border = new WorldBorder();
	private final Scoreboard scoreboard = new Scoreboard();
	private final RegistryAccess registryAccess;
	private final DamageSources damageSources;
	protected long gameTime;
	public final RandomSource f_46441_ = RandomSource.m_216327_();

	protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
		this.dimension = dimension;
		this.clientSide = clientSide;
		this.registryAccess = registryAccess;
		this.damageSources = new DamageSources();
	}

	private static long key(BlockPos pos) {
		return ((long) pos.m_123341_() & 0x3FFFFFFL) << 38 | ((long) pos.m_123343_() & 0x3FFFFFFL) << 12
				| (long) pos.m_123342_() & 0xFFFL;
	}

	@Override
	public boolean m_5776_() {
		return clientSide;
	}

	public ResourceKey<Level> m_46472_() {
		return dimension;
	}

	public MinecraftServer m_7654_() {
		return null;
	}

	public long m_46467_() {
		return gameTime;
	}

	public RegistryAccess m_9598_() {
		return registryAccess;
	}

	public DamageSources m_269111_() {
		return damageSources;
	}

	public Scoreboard m_6188_() {
		return scoreboard;
	}

	public WorldBorder m_6857_() {
		return border;
	}

	// --- blocks ---

	public int m_141937_() {
		return MIN_Y;
	}

	public int m_151558_() {
		return MAX_Y;
	}

	public boolean m_46739_(BlockPos pos) {
		return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y && Math.abs(pos.m_123341_()) < 30000000
				&& Math.abs(pos.m_123343_()) < 30000000;
	}

	/** Every chunk inside the world is kept in memory. */
	public boolean m_46805_(BlockPos pos) {
		return m_46739_(pos);
	}

	/**
	 * Every chunk is reported as loaded. In Minecraft this is true only for chunks the level
	 * currently holds.
	 */
	public boolean m_7232_(int chunkX, int chunkZ) {
		return true;
	}

	/**
	 * Each call makes a new chunk object, so two calls for the same chunk give different objects.
	 * Minecraft returns the one chunk instance it holds.
	 */
	public LevelChunk m_6325_(int chunkX, int chunkZ) {
		return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
	}

	public LevelChunk m_46745_(BlockPos pos) {
		return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
	}

	@Override
	public BlockState m_8055_(BlockPos pos) {
		BlockState state = blocks.get(key(pos));
		return state != null ? state : Blocks.f_50016_.m_49966_();
	}

	/**
	 * The fluid depends only on whether the block is lava. Minecraft takes the fluid from the
	 * block state itself, such as water or waterlogged blocks.
	 */
	public FluidState m_6425_(BlockPos pos) {
		BlockState state = m_8055_(pos);
		return new FluidState(state.m_60713_(Blocks.f_49991_));
	}

	/**
	 * Places the state; a block entity follows the block: removed when the block changes, made when
	 * the new block keeps one.
	 */
	public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
		// The flags argument is ignored here: nothing is sent to clients, no neighbours are
		// updated and no placement event is posted. In Minecraft, flags 3 notify neighbours and
		// clients.
		if (!m_46739_(pos))
			return false;
		long key = key(pos);
		BlockState old = m_8055_(pos);
		if (old == state)
			return false;
		if (state.m_60795_())
			blocks.remove(key);
		else
			blocks.put(key, state);
		BlockEntity existing = blockEntities.get(key);
		if (existing != null && !state.m_60713_(old.m_60734_()))
			blockEntities.remove(key);
		else if (existing != null)
			existing.m_155250_(state);
		if (state.m_60734_() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
			BlockEntity made = entityBlock.m_142194_(pos.m_7949_(), state);
			if (made != null) {
				made.m_142339_(this);
				blockEntities.put(key, made);
			}
		}
		return true;
	}

	@Override
	public BlockEntity m_7702_(BlockPos pos) {
		return blockEntities.get(key(pos));
	}

	public void m_46747_(BlockPos pos) {
		blockEntities.remove(key(pos));
	}

	/** True when no block with a collision shape overlaps the box. */
	public boolean m_45756_(Entity entity, AABB box) {
		// Only blocks are tested, and each block by the bounding box of its shape. Minecraft's
		// check also counts entities that act as solid, such as boats and shulkers, the world
		// border and the exact block shapes.
		for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
			for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
				for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
					if (!shape.m_83281_() && shape.m_83215_().m_82386_(x, y, z).m_82381_(box))
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Walks the blocks the segment passes through, in order, and stops at the first whose shape
	 * the segment enters.
	 */
	public BlockHitResult m_45547_(ClipContext context) {
		Vec3 from = context.m_45702_();
		Vec3 to = context.m_45693_();
		Vec3 delta = to.m_82546_(from);
		double length = delta.m_82553_();
		// The segment is sampled every quarter block rather than traced through every block it
		// crosses. A block that the segment only clips at a corner can therefore be missed, unlike
		// in Minecraft.
		int steps = Math.max(1, (int) Math.ceil(length * 4.0));
		long lastKey = Long.MIN_VALUE;
		for (int i = 0; i <= steps; i++) {
			Vec3 at = from.m_82549_(delta.m_82490_((double) i / steps));
			BlockPos pos = BlockPos.m_274446_(at);
			long key = key(pos);
			if (key == lastKey)
				continue;
			lastKey = key;
			VoxelShape shape = context.m_45694_(m_8055_(pos), this, pos);
			if (shape.m_83281_())
				continue;
			AABB box = shape.m_83215_().m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
			if (box.m_82390_(from))
				return new BlockHitResult(from, Direction.UP, pos, true);
			var hit = box.m_82371_(from, to);
			if (hit.isPresent())
				return new BlockHitResult(hit.get(), faceOf(box, hit.get()), pos, false);
		}
		return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
	}

	private static Direction faceOf(AABB box, Vec3 point) {
		double eps = 1.0E-6;
		if (Math.abs(point.f_82479_ - box.f_82288_) < eps)
			return Direction.WEST;
		if (Math.abs(point.f_82479_ - box.f_82291_) < eps)
			return Direction.EAST;
		if (Math.abs(point.f_82480_ - box.f_82289_) < eps)
			return Direction.DOWN;
		if (Math.abs(point.f_82480_ - box.f_82292_) < eps)
			return Direction.UP;
		if (Math.abs(point.f_82481_ - box.f_82290_) < eps)
			return Direction.NORTH;
		return Direction.SOUTH;
	}

	// --- entities ---

	/** Adds the entity unless Forge's join event is cancelled. */
	public boolean m_7967_(Entity entity) {
		if (entity.m_213877_() || entitiesById.containsKey(entity.m_19879_()))
			return false;
		if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)))
			return false;
		entitiesById.put(entity.m_19879_(), entity);
		entitiesByUuid.put(entity.m_20148_(), entity);
		return true;
	}

	/** One tick of one entity, as both sides run it: old position kept, tick count up, then tick. */
	public void tickNonPassenger(Entity entity) {
		entity.m_146867_();
		entity.f_19797_++;
		entity.m_8119_();
	}

	/** Drops the entity from this level's lookups (after removal, or when it changes level). */
	protected void forgetEntity(Entity entity) {
		entitiesById.remove(entity.m_19879_());
		entitiesByUuid.remove(entity.m_20148_());
	}

	protected List<Entity> allEntities() {
		return new ArrayList<>(entitiesById.values());
	}

	/** Every block entity, in placement order (the client draws them through their renderers). */
	public List<BlockEntity> allBlockEntities() {
		return new ArrayList<>(blockEntities.values());
	}

	public Entity m_6815_(int id) {
		Entity entity = entitiesById.get(id);
		return entity == null || entity.m_213877_() ? null : entity;
	}

	protected Entity entityByUuid(UUID uuid) {
		Entity entity = entitiesByUuid.get(uuid);
		return entity == null || entity.m_213877_() ? null : entity;
	}

	public abstract List<? extends Player> m_6907_();

	public Player m_46003_(UUID uuid) {
		for (Player player : m_6907_()) {
			if (player.m_20148_().equals(uuid))
				return player;
		}
		return null;
	}

	public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> found = new ArrayList<>();
		for (Entity entity : entitiesById.values()) {
			if (entity != except && !entity.m_213877_() && entity.m_20191_().m_82381_(box) && filter.test(entity))
				found.add(entity);
		}
		return found;
	}

	public List<Entity> m_45933_(Entity except, AABB box) {
		return m_6249_(except, box, entity -> !entity.m_5833_());
	}

	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entitiesById.values()) {
			if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)
					&& filter.test(type.cast(entity)))
				found.add(type.cast(entity));
		}
		return found;
	}

	public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
		return m_6443_(type, box, entity -> !entity.m_5833_());
	}

	// --- sound and particles: accepted, nothing is heard or seen (the server level sends them to its players) ---

	public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
			float volume, float pitch) {
	}

	/** At the block's centre. */
	public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
			float pitch) {
		m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
	}

	public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
	}
}
