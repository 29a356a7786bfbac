// Stand-in for Minecraft's Entity (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements CommandSource {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	// Bits: 1 sneaking, 5 invisible, 6 glowing.
	protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.m_135353_(Entity.class,
			EntityDataSerializers.f_135027_);
	private static final int FLAG_SHIFT = 1;
	private static final int FLAG_INVISIBLE = 5;
	private static final int FLAG_GLOWING = 6;

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private Vec3 position = Vec3.f_82478_;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private AABB bb;
	private float yRot;
	private float xRot;
	private boolean onGround;
	private boolean noGravity;
	private boolean silent;
	private boolean invulnerable;
	private boolean glowingTag;
	private Component customName;
	private RemovalReason removalReason;
	private CompoundTag persistentData;
	private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
	private boolean capsValid = true;
	private int remainingFireTicks;

	public double f_19854_;
	public double f_19855_;
	public double f_19856_;
	public double f_19790_;
	public double f_19791_;
	public double f_19792_;
	public float f_19859_;
	public float f_19860_;
	public float f_19789_;
	public boolean f_19794_;
	public boolean f_19812_;
	public boolean f_19862_;
	public boolean f_19863_;
	public boolean f_19864_;
	public int f_19797_;
	public int f_19802_;
	protected final RandomSource f_19796_ = RandomSource.m_216327_();
	protected final SynchedEntityData f_19804_;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.bb = makeBoundingBox();
		this.f_19804_ = new SynchedEntityData(this);
		this.f_19804_.m_135372_(DATA_SHARED_FLAGS_ID, (byte) 0);
		// Unlike Forge, this stub posts no EntityConstructing event here before capabilities are
		// gathered.
		this.m_8097_();
		// Forge lets every mod attach its capabilities while the entity is being made.
		AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
		MinecraftForge.EVENT_BUS.post(event);
		this.capabilities.putAll(event.getCapabilities());
	}

	protected abstract void m_8097_();

	protected abstract void m_7378_(CompoundTag tag);

	protected abstract void m_7380_(CompoundTag tag);

	// --- identity ---

	public int m_19879_() {
		return id;
	}

	public void m_20234_(int id) {
		this.id = id;
	}

	public UUID m_20148_() {
		return uuid;
	}

	public String m_20149_() {
		return uuid.toString();
	}

	public void m_20084_(UUID uuid) {
		this.uuid = uuid;
	}

	public EntityType<?> m_6095_() {
		return type;
	}

	public Level m_9236_() {
		return level;
	}

	protected void setLevel(Level level) {
		this.level = level;
	}

	public MinecraftServer m_20194_() {
		return level == null ? null : level.m_7654_();
	}

	public DamageSources m_269291_() {
		return level.m_269111_();
	}

	public SynchedEntityData m_20088_() {
		return f_19804_;
	}

	public CompoundTag getPersistentData() {
		if (persistentData == null)
			persistentData = new CompoundTag();
		return persistentData;
	}

	public Component m_7755_() {
		return customName != null ? customName : m_6095_().m_20676_();
	}

	public Component m_5446_() {
		// This stub gives the bare name, while vanilla's display name also applies team formatting
		// and adds a hover event.
		return m_7755_();
	}

	public Component m_7770_() {
		return customName;
	}

	public void m_6593_(Component name) {
		this.customName = name;
	}

	public String m_6302_() {
		return m_20149_();
	}

	// --- position and rotation ---

	public double m_20185_() {
		return position.f_82479_;
	}

	public double m_20186_() {
		return position.f_82480_;
	}

	public double m_20189_() {
		return position.f_82481_;
	}

	public Vec3 m_20182_() {
		return position;
	}

	public BlockPos m_20183_() {
		return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
	}

	public ChunkPos m_146902_() {
		return new ChunkPos(m_20183_());
	}

	public float m_20192_() {
		return m_20206_() * 0.85F;
	}

	public double m_20188_() {
		return m_20186_() + m_20192_();
	}

	public Vec3 m_146892_() {
		return new Vec3(m_20185_(), m_20188_(), m_20189_());
	}

	public void m_6034_(double x, double y, double z) {
		this.position = new Vec3(x, y, z);
		this.bb = makeBoundingBox();
	}

	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		m_6034_(x, y, z);
		this.f_19854_ = this.f_19790_ = x;
		this.f_19855_ = this.f_19791_ = y;
		this.f_19856_ = this.f_19792_ = z;
		m_146922_(yRot);
		m_146926_(xRot);
		this.f_19859_ = yRot;
		this.f_19860_ = xRot;
	}

	public void m_6021_(double x, double y, double z) {
		m_7678_(x, y, z, yRot, xRot);
	}

	public float m_146908_() {
		return yRot;
	}

	public float m_146909_() {
		return xRot;
	}

	public void m_146922_(float yRot) {
		this.yRot = yRot;
	}

	public void m_146926_(float xRot) {
		this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
	}

	public float m_6080_() {
		return 0.0F;
	}

	public void m_5616_(float yHeadRot) {
	}

	public void m_5618_(float yBodyRot) {
	}

	public Vec2 m_20155_() {
		return new Vec2(xRot, yRot);
	}

	/** Unit vector the entity faces for the given pitch and yaw, in degrees. */
	protected final Vec3 calculateViewVector(float xRot, float yRot) {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(-yRot);
		double cosPitch = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
	}

	public Vec3 m_20154_() {
		return calculateViewVector(xRot, yRot);
	}

	public Vec3 m_20252_(float partialTicks) {
		float pitch = f_19860_ + (xRot - f_19860_) * partialTicks;
		float yaw = f_19859_ + (yRot - f_19859_) * partialTicks;
		return calculateViewVector(pitch, yaw);
	}

	// --- size and distance ---

	public float m_20205_() {
		return type.m_20678_();
	}

	public float m_20206_() {
		return type.m_20679_();
	}

	protected AABB makeBoundingBox() {
		double half = m_20205_() / 2.0;
		return new AABB(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half,
				position.f_82479_ + half, position.f_82480_ + m_20206_(), position.f_82481_ + half);
	}

	public AABB m_20191_() {
		return bb;
	}

	public AABB m_6921_() {
		return m_20191_().m_82400_(0.5);
	}

	public float m_6143_() {
		return 0.0F;
	}

	public double m_20275_(double x, double y, double z) {
		double dx = m_20185_() - x;
		double dy = m_20186_() - y;
		double dz = m_20189_() - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double m_20238_(Vec3 pos) {
		return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	public double m_20280_(Entity other) {
		return m_20238_(other.m_20182_());
	}

	public float m_20270_(Entity other) {
		return (float) Math.sqrt(m_20280_(other));
	}

	// --- motion ---

	public Vec3 m_20184_() {
		return deltaMovement;
	}

	public void m_20256_(Vec3 motion) {
		this.deltaMovement = motion;
	}

	public void m_20334_(double x, double y, double z) {
		m_20256_(new Vec3(x, y, z));
	}

	/**
	 * Applies the movement; without noPhysics a downward move stops on the top face of the first
	 * solid block below.
	 */
	public void m_6478_(MoverType type, Vec3 movement) {
		// Only downward moves meet blocks, and only in the one block column under the target's x
		// and z, so sideways and upward moves never stop at a wall or ceiling here; vanilla
		// collides the entity's whole box on every axis.
		Vec3 target = position.m_82549_(movement);
		boolean landed = false;
		if (!f_19794_ && movement.f_82480_ < 0.0 && level != null) {
			int x = (int) Math.floor(target.f_82479_);
			int z = (int) Math.floor(target.f_82481_);
			for (int y = (int) Math.floor(position.f_82480_ - 1.0E-7); y >= Math.floor(target.f_82480_); y--) {
				if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) {
					target = new Vec3(target.f_82479_, y + 1.0, target.f_82481_);
					landed = true;
					break;
				}
			}
		}
		this.f_19863_ = landed;
		this.onGround = landed || onGround && movement.f_82480_ == 0.0;
		m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
	}

	public boolean m_20096_() {
		return onGround;
	}

	public boolean m_20068_() {
		return noGravity;
	}

	public void m_20242_(boolean noGravity) {
		this.noGravity = noGravity;
	}

	// --- flags ---

	private boolean getSharedFlag(int bit) {
		return (f_19804_.m_135370_(DATA_SHARED_FLAGS_ID) & (1 << bit)) != 0;
	}

	private void setSharedFlag(int bit, boolean on) {
		byte flags = f_19804_.m_135370_(DATA_SHARED_FLAGS_ID);
		f_19804_.m_135381_(DATA_SHARED_FLAGS_ID, (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit)));
	}

	public boolean m_6144_() {
		return getSharedFlag(FLAG_SHIFT);
	}

	public void m_20260_(boolean sneaking) {
		setSharedFlag(FLAG_SHIFT, sneaking);
	}

	public boolean m_20145_() {
		return getSharedFlag(FLAG_INVISIBLE);
	}

	public void m_6842_(boolean invisible) {
		setSharedFlag(FLAG_INVISIBLE, invisible);
	}

	public boolean m_146886_() {
		return glowingTag;
	}

	public void m_146915_(boolean glowing) {
		this.glowingTag = glowing;
		setSharedFlag(FLAG_GLOWING, glowing);
	}

	/** Whether a client draws the entity glowing: its synced glowing bit, which a packet may set for one viewer alone. */
	public boolean isCurrentlyGlowing() {
		return getSharedFlag(FLAG_GLOWING);
	}

	/**
	 * This stub ignores sprinting, while vanilla stores it as shared flag 3.
	 */
	public void m_6858_(boolean sprinting) {
	}

	public void m_20225_(boolean silent) {
		this.silent = silent;
	}

	public void m_20331_(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	public boolean m_5833_() {
		return false;
	}

	public boolean m_20310_(int level) {
		return false;
	}

	/** Commands run as this entity: its position, rotation, level, server, and the highest level m_20310_ grants. */
	public CommandSourceStack m_20203_() {
		int permission = 0;
		while (permission < 4 && m_20310_(permission + 1))
			permission++;
		return new CommandSourceStack(this, m_20182_(), m_20155_(), m_9236_() instanceof ServerLevel server ? server : null,
				permission, m_7755_().getString(), m_5446_(), m_20194_(), this);
	}

	/** Command output to this entity; only players show it. */
	@Override
	public void m_213846_(Component message) {
	}

	@Override
	public boolean m_6999_() {
		return true;
	}

	@Override
	public boolean m_7028_() {
		return true;
	}

	@Override
	public boolean m_6102_() {
		return true;
	}

	public boolean m_5825_() {
		return type.m_20672_();
	}

	public void m_20095_() {
		this.remainingFireTicks = 0;
	}

	public boolean m_5829_() {
		return false;
	}

	public boolean m_6094_() {
		return false;
	}

	public boolean m_6087_() {
		return false;
	}

	public boolean m_7337_(Entity other) {
		return other.m_5829_();
	}

	protected void m_7324_(Entity other) {
	}

	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public boolean m_6783_(double distanceSqr) {
		AABB box = m_20191_();
		double size = (box.f_82291_ - box.f_82288_ + box.f_82292_ - box.f_82289_ + box.f_82293_ - box.f_82290_) / 3.0 * 64.0;
		return distanceSqr < size * size;
	}

	public boolean m_6673_(DamageSource source) {
		// Vanilla also lets damage from a creative-mode player through to an invulnerable entity;
		// this stub does not.
		return removalReason != null || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
	}

	public boolean m_6469_(DamageSource source, float amount) {
		if (m_6673_(source))
			return false;
		this.f_19864_ = true;
		return false;
	}

	public Packet<ClientGamePacketListener> m_5654_() {
		// No add-entity packet is modelled: the client side mirrors the server's entities directly.
		return null;
	}

	// --- ticking and removal ---

	public void m_8119_() {
		m_6075_();
	}

	public void m_6075_() {
		// Only the fire countdown runs here, while vanilla's base tick also handles fire and lava
		// damage, water state and portals.
		if (remainingFireTicks > 0)
			remainingFireTicks--;
	}

	/** Remembers this tick's starting position and rotation (what rendering interpolates from). */
	public void m_146867_() {
		this.f_19854_ = this.f_19790_ = m_20185_();
		this.f_19855_ = this.f_19791_ = m_20186_();
		this.f_19856_ = this.f_19792_ = m_20189_();
		this.f_19859_ = yRot;
		this.f_19860_ = xRot;
	}

	public boolean m_6084_() {
		return removalReason == null;
	}

	public boolean m_213877_() {
		return removalReason != null;
	}

	public void m_142687_(RemovalReason reason) {
		// This stub only stores the reason and drops capabilities when the reason destroys;
		// vanilla also dismounts the entity and its passengers and tells the level to take the
		// entity out.
		if (removalReason == null)
			removalReason = reason;
		if (reason.m_146965_())
			invalidateCaps();
	}

	public void m_146870_() {
		m_142687_(RemovalReason.DISCARDED);
	}

	public void m_6074_() {
		m_142687_(RemovalReason.KILLED);
	}

	public enum RemovalReason {
		KILLED(true),
		DISCARDED(true),
		UNLOADED_TO_CHUNK(false),
		CHANGED_DIMENSION(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) {
			this.destroy = destroy;
		}

		public boolean m_146965_() {
			return destroy;
		}
	}

	// --- capabilities (Forge) ---

	public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
		if (!capsValid)
			return LazyOptional.empty();
		for (ICapabilityProvider provider : capabilities.values()) {
			LazyOptional<T> found = provider.getCapability(cap, side);
			if (found.isPresent())
				return found;
		}
		return LazyOptional.empty();
	}

	public <T> LazyOptional<T> getCapability(Capability<T> cap) {
		return getCapability(cap, null);
	}

	public void invalidateCaps() {
		this.capsValid = false;
	}

	public void revive() {
		this.capsValid = true;
	}

	// --- saving ---

	/** Writes the type id and the whole entity; false when the type is not saved. */
	public boolean m_20086_(CompoundTag tag) {
		// This check uses the destroy flag, so an entity removed with CHANGED_DIMENSION still
		// saves here; vanilla's reasons carry a separate save flag, false for that one, and
		// vanilla also refuses to save an entity that is a passenger.
		if (removalReason != null && removalReason.m_146965_() || !type.m_20584_())
			return false;
		ResourceLocation key = EntityType.m_20613_(type);
		if (key == null)
			return false;
		tag.m_128359_("id", key.toString());
		m_20240_(tag);
		return true;
	}

	public CompoundTag m_20240_(CompoundTag tag) {
		// This stub writes far fewer keys than vanilla, which also writes Fire, Air, FallDistance,
		// PortalCooldown and Tags, among others.
		tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
		tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
		// Rotation is saved here as a list of doubles, where vanilla writes a list of floats.
		tag.m_128365_("Rotation", doubles(yRot, xRot));
		// The UUID is saved here as text, while vanilla stores it as an array of four ints.
		tag.m_128359_("UUID", uuid.toString());
		tag.m_128379_("OnGround", onGround);
		if (noGravity)
			tag.m_128379_("NoGravity", true);
		if (silent)
			tag.m_128379_("Silent", true);
		if (invulnerable)
			tag.m_128379_("Invulnerable", true);
		if (glowingTag)
			tag.m_128379_("Glowing", true);
		if (customName != null)
			tag.m_128359_("CustomName", customName.getString());
		if (persistentData != null)
			tag.m_128365_("ForgeData", persistentData.m_6426_());
		CompoundTag caps = new CompoundTag();
		for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : capabilities.entrySet()) {
			if (entry.getValue() instanceof INBTSerializable<?> serializable)
				caps.m_128365_(entry.getKey().toString(), serializable.serializeNBT());
		}
		if (!caps.m_128456_())
			tag.m_128365_("ForgeCaps", caps);
		m_7380_(tag);
		return tag;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void m_20258_(CompoundTag tag) {
		double[] pos = doubles(tag, "Pos", 3);
		if (pos != null)
			m_6034_(pos[0], pos[1], pos[2]);
		this.f_19854_ = this.f_19790_ = m_20185_();
		this.f_19855_ = this.f_19791_ = m_20186_();
		this.f_19856_ = this.f_19792_ = m_20189_();
		double[] motion = doubles(tag, "Motion", 3);
		// Motion is taken here as saved, while vanilla zeroes any component larger than 10 in
		// size.
		if (motion != null)
			m_20334_(motion[0], motion[1], motion[2]);
		double[] rotation = doubles(tag, "Rotation", 2);
		if (rotation != null) {
			m_146922_((float) rotation[0]);
			m_146926_((float) rotation[1]);
			this.f_19859_ = yRot;
			this.f_19860_ = xRot;
		}
		if (tag.m_128425_("UUID", 8))
			this.uuid = UUID.fromString(tag.m_128461_("UUID"));
		this.onGround = tag.m_128471_("OnGround");
		this.noGravity = tag.m_128471_("NoGravity");
		this.silent = tag.m_128471_("Silent");
		this.invulnerable = tag.m_128471_("Invulnerable");
		m_146915_(tag.m_128471_("Glowing"));
		if (tag.m_128425_("CustomName", 8))
			this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
		if (tag.m_128425_("ForgeData", 10))
			this.persistentData = tag.m_128469_("ForgeData").m_6426_();
		if (tag.m_128425_("ForgeCaps", 10)) {
			CompoundTag caps = tag.m_128469_("ForgeCaps");
			for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : capabilities.entrySet()) {
				String key = entry.getKey().toString();
				if (caps.m_128441_(key) && entry.getValue() instanceof INBTSerializable serializable)
					serializable.deserializeNBT(caps.m_128423_(key));
			}
		}
		m_7378_(tag);
	}

	/** The numbers of a saved list, or null when it does not hold exactly that many. */
	private static double[] doubles(CompoundTag tag, String key, int size) {
		ListTag list = tag.m_128437_(key, 6);
		if (list.size() != size)
			return null;
		double[] values = new double[size];
		for (int i = 0; i < size; i++)
			values[i] = ((NumericTag) list.get(i)).number().doubleValue();
		return values;
	}

	private static ListTag doubles(double... values) {
		ListTag list = new ListTag();
		for (double value : values)
			list.add(DoubleTag.m_128500_(value));
		return list;
	}
}
