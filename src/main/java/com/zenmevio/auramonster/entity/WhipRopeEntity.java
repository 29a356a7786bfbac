/*
 * Rope entity that ties an owner either to another entity (mode 1) or to a fixed point (mode 0),
 * with its state kept in synched entity data that clients can read. A bind method must be called
 * after creation. It writes numeric ids, flags and the anchor into synched data, and the owner and
 * target UUIDs plus a tick budget into persistent data. Each server tick spends one unit of that
 * budget and looks the owner and target up again by UUID. The rope discards itself when the budget
 * runs out, either party is gone, or an optional stamp no longer matches the owner's.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.init.AuraMonsterModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class WhipRopeEntity extends Entity {

	/**
	 * Mode selector: 1 means the anchor follows a target entity, 0 means it stays at a fixed
	 * point; the data default is 0.
	 */
	private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Anchor coordinates are held as floats, so the double position given to setAnchor loses
	 * precision when read back through anchor().
	 */
	private static final EntityDataAccessor<Float> ANCHOR_X = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> ANCHOR_Y = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> ANCHOR_Z = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Boolean> FLOW = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> CIRCLE = SynchedEntityData.m_135353_(WhipRopeEntity.class,
			EntityDataSerializers.f_135035_);

	/**
	 * Two of these flags (m_20242_ and f_19794_) are set again on every tick, so a change to them
	 * lasts at most until the next tick.
	 */
	public WhipRopeEntity(EntityType<? extends WhipRopeEntity> type, Level level) {
		super(type, level);
		this.m_20242_(true);
		this.m_20225_(true);
		this.m_20331_(true);
		this.f_19794_ = true;
	}

	public WhipRopeEntity(PlayMessages.SpawnEntity msg, Level level) {
		this(AuraMonsterModEntities.WHIP_ROPE.get(), level);
	}

	@Override
	protected void m_8097_() {
		// Defaults describe an unbound point rope: -1 marks no owner or target, and the anchor
		// sits at the origin.
		this.f_19804_.m_135372_(MODE, 0);
		this.f_19804_.m_135372_(OWNER_ID, -1);
		this.f_19804_.m_135372_(TARGET_ID, -1);
		this.f_19804_.m_135372_(ANCHOR_X, 0f);
		this.f_19804_.m_135372_(ANCHOR_Y, 0f);
		this.f_19804_.m_135372_(ANCHOR_Z, 0f);
		this.f_19804_.m_135372_(FLOW, false);
		this.f_19804_.m_135372_(CIRCLE, false);
	}

	/**
	 * Does nothing if either entity is null, leaving any earlier binding in place. Ticks below 1
	 * are raised to 1; with ticks = 1 the rope survives one countdown step (life 1 -> 0) and is
	 * discarded on the following server tick.
	 */
	public void bindToEntity(Entity owner, Entity target, boolean flow, boolean circle, int ticks) {
		if (owner == null || target == null)
			return;
		this.f_19804_.m_135381_(MODE, 1);
		this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
		this.f_19804_.m_135381_(FLOW, flow);
		this.f_19804_.m_135381_(CIRCLE, circle);
		this.getPersistentData().m_128359_("AuraWhipRopeOwner", owner.m_20149_());
		this.getPersistentData().m_128359_("AuraWhipRopeTarget", target.m_20149_());
		this.getPersistentData().m_128405_("AuraWhipRopeLife", Math.max(1, ticks));
		// Anchors at 48% of the target's height above its position: a height of 1.8 puts the
		// anchor 0.864 higher.
		this.setAnchor(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.48, 0.0));
	}

	/**
	 * Fixed-point binding: the target id is reset to -1 and circle is forced off. A stamp of zero
	 * or less is not written, and without a stored stamp the tick's stamp check never fires.
	 */
	public void bindToPoint(Entity owner, Vec3 point, boolean flow, int ticks, long stamp) {
		if (owner == null || point == null)
			return;
		this.f_19804_.m_135381_(MODE, 0);
		this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		this.f_19804_.m_135381_(TARGET_ID, -1);
		this.f_19804_.m_135381_(FLOW, flow);
		this.f_19804_.m_135381_(CIRCLE, false);
		this.getPersistentData().m_128359_("AuraWhipRopeOwner", owner.m_20149_());
		this.getPersistentData().m_128405_("AuraWhipRopeLife", Math.max(1, ticks));
		if (stamp > 0)
			this.getPersistentData().m_128356_("AuraWhipRopeStamp", stamp);
		this.setAnchor(point);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20242_(true);
		this.f_19794_ = true;
		if (!(this.m_9236_() instanceof ServerLevel level))
			return;
		// A missing key reads as 0, so a rope that was never bound is discarded on its first
		// server tick.
		int life = this.getPersistentData().m_128451_("AuraWhipRopeLife");
		if (life <= 0) {
			this.m_146870_();
			return;
		}
		this.getPersistentData().m_128405_("AuraWhipRopeLife", life - 1);
		// Numeric entity ids are refreshed here from the UUID lookup, so the synched owner id
		// follows the live entity.
		Entity owner = this.entity(level, "AuraWhipRopeOwner");
		if (owner == null || !owner.m_6084_()) {
			this.m_146870_();
			return;
		}
		this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		long stamp = this.getPersistentData().m_128454_("AuraWhipRopeStamp");
		// Only stamped ropes are checked: once the owner's AuraWhipGrappleStamp differs from the
		// stored one, this rope removes itself.
		if (stamp > 0 && owner.getPersistentData().m_128454_("AuraWhipGrappleStamp") != stamp) {
			this.m_146870_();
			return;
		}
		// Entity mode recomputes the anchor from the target's current position each tick; point
		// mode only moves the entity back onto the stored anchor.
		if (this.mode() == 1) {
			Entity target = this.entity(level, "AuraWhipRopeTarget");
			if (target == null || !target.m_6084_()) {
				this.m_146870_();
				return;
			}
			this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
			this.setAnchor(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.48, 0.0));
		} else {
			Vec3 point = this.anchor();
			this.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, this.m_146908_(), this.m_146909_());
		}
	}

	public int mode() {
		return this.f_19804_.m_135370_(MODE);
	}

	public int ownerId() {
		return this.f_19804_.m_135370_(OWNER_ID);
	}

	public int targetId() {
		return this.f_19804_.m_135370_(TARGET_ID);
	}

	public Vec3 anchor() {
		return new Vec3(this.f_19804_.m_135370_(ANCHOR_X), this.f_19804_.m_135370_(ANCHOR_Y),
				this.f_19804_.m_135370_(ANCHOR_Z));
	}

	public boolean flow() {
		return this.f_19804_.m_135370_(FLOW);
	}

	public boolean circle() {
		return this.f_19804_.m_135370_(CIRCLE);
	}

	private void setAnchor(Vec3 point) {
		this.f_19804_.m_135381_(ANCHOR_X, (float) point.f_82479_);
		this.f_19804_.m_135381_(ANCHOR_Y, (float) point.f_82480_);
		this.f_19804_.m_135381_(ANCHOR_Z, (float) point.f_82481_);
		this.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, this.m_146908_(), this.m_146909_());
	}

	/**
	 * Turns a stored UUID string into a live entity in this level; a missing, empty or malformed
	 * value yields null, which every caller treats as a reason to discard.
	 */
	private Entity entity(ServerLevel level, String key) {
		String id = this.getPersistentData().m_128461_(key);
		if (id == null || id.isEmpty())
			return null;
		try {
			return level.m_8791_(UUID.fromString(id));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Restored numeric ids may not match the live entities; the next server tick overwrites
		// the owner id, and in mode 1 the target id, from the UUIDs in persistent data.
		this.f_19804_.m_135381_(MODE, tag.m_128451_("Mode"));
		this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
		this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_("TargetId"));
		this.f_19804_.m_135381_(ANCHOR_X, tag.m_128457_("AnchorX"));
		this.f_19804_.m_135381_(ANCHOR_Y, tag.m_128457_("AnchorY"));
		this.f_19804_.m_135381_(ANCHOR_Z, tag.m_128457_("AnchorZ"));
		this.f_19804_.m_135381_(FLOW, tag.m_128471_("Flow"));
		this.f_19804_.m_135381_(CIRCLE, tag.m_128471_("Circle"));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Mode", this.f_19804_.m_135370_(MODE));
		tag.m_128405_("OwnerId", this.f_19804_.m_135370_(OWNER_ID));
		tag.m_128405_("TargetId", this.f_19804_.m_135370_(TARGET_ID));
		tag.m_128350_("AnchorX", this.f_19804_.m_135370_(ANCHOR_X));
		tag.m_128350_("AnchorY", this.f_19804_.m_135370_(ANCHOR_Y));
		tag.m_128350_("AnchorZ", this.f_19804_.m_135370_(ANCHOR_Z));
		tag.m_128379_("Flow", this.f_19804_.m_135370_(FLOW));
		tag.m_128379_("Circle", this.f_19804_.m_135370_(CIRCLE));
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public boolean m_6783_(double distance) {
		return distance < 16384;
	}

	@Override
	public AABB m_6921_() {
		return this.m_20191_().m_82400_(96);
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		return true;
	}

	@Override
	public boolean m_5825_() {
		return true;
	}
}
