/*
 * An entity with no gravity, no physics, no sound and no damage that only holds a position for a
 * limited life, tracked in Forge persistent data. point and follow record a mode, a life count and
 * owner or anchor UUIDs. Each server m_8119_ call decrements "AuraVfxLife" and removes the holder
 * once it reaches zero. In "entity" mode, each call also re-places the holder at a fixed offset
 * from the tracked anchor. pocketMarker also copies its mode and a facing into synched data, so
 * the client can widen the render distance and the culling box. Those two synched values are saved
 * and reloaded with the entity.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;

import java.util.UUID;

import net.minecraft.core.Direction;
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

public class AuraVfxHolderEntity extends Entity {
	/**
	 * CLIENT_MODE and CLIENT_FACING are synched data, so pocketMarker's values reach the client,
	 * where m_6783_ and m_6921_ read them through clientMode.
	 */
	private static final EntityDataAccessor<String> CLIENT_MODE = SynchedEntityData.<String>m_135353_(AuraVfxHolderEntity.class, EntityDataSerializers.f_135030_);
	private static final EntityDataAccessor<Integer> CLIENT_FACING = SynchedEntityData.<Integer>m_135353_(AuraVfxHolderEntity.class, EntityDataSerializers.f_135028_);

    public AuraVfxHolderEntity(EntityType<? extends AuraVfxHolderEntity> type, Level level) {
        super(type, level);
        // m_20242_ and f_19794_ are re-applied on every m_8119_ call as well, so they hold even
        // after being changed.
        m_20242_(true);
        m_20225_(true);
        m_20331_(true);
        this.f_19794_ = true;
    }

    public AuraVfxHolderEntity(PlayMessages.SpawnEntity packet, Level level) {
        this(AuraMonsterModEntities.VFX_HOLDER.get(), level);
    }

    @Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(CLIENT_MODE, "");
		// An empty mode matches no special case, and the facing starts as SOUTH's 3D data value.
		this.f_19804_.m_135372_(CLIENT_FACING, Direction.SOUTH.m_122411_());
    }

    @Override
	protected void m_7378_(CompoundTag compound) {
		this.f_19804_.m_135381_(CLIENT_MODE, compound.m_128461_("ClientMode"));
		// A tag without "ClientFacing" falls back to SOUTH rather than 0, matching the default
		// from m_8097_.
		this.f_19804_.m_135381_(CLIENT_FACING, compound.m_128441_("ClientFacing") ? compound.m_128451_("ClientFacing") : Direction.SOUTH.m_122411_());
    }

    @Override
	protected void m_7380_(CompoundTag compound) {
		compound.m_128359_("ClientMode", this.f_19804_.m_135370_(CLIENT_MODE));
		compound.m_128405_("ClientFacing", this.f_19804_.m_135370_(CLIENT_FACING));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6783_(double distance) {
        if ("pocket_marker".equals(this.clientMode())) {
            // The argument is a squared distance, so 64.0 * 64.0 = 4096 lets pocket markers render
            // within 64 blocks.
            return distance < 64.0D * 64.0D;
        }
        return super.m_6783_(distance);
    }

    @Override
    public AABB m_6921_() {
        if ("pocket_marker".equals(this.clientMode())) {
            // For pocket markers the culling box reaches 2 blocks further on x and z and 2.5 on y
            // past the bounding box.
            return this.m_20191_().m_82377_(2.0D, 2.5D, 2.0D);
        }
        return super.m_6921_();
    }

    @Override
	public void m_8119_() {
        super.m_8119_();
        m_20242_(true);
        this.f_19794_ = true;

        if (!(m_9236_() instanceof ServerLevel level)) return;
		int life = this.getPersistentData().m_128451_("AuraVfxLife");
        // Life drops by one per server call. Set to 1, the holder survives one call (1 becomes 0)
        // and is removed on the next. A missing key reads as 0 and removes it at once.
        if (life <= 0) {
            m_146870_();
            return;
        }
		this.getPersistentData().m_128405_("AuraVfxLife", life - 1);

		String mode = this.getPersistentData().m_128461_("AuraVfxMode");
        // Only "entity" mode moves each call; "point" and "pocket_marker" holders stay where they
        // were placed until their life runs out.
        if ("entity".equals(mode)) {
			Entity anchor = this.entity(level, "AuraVfxTarget");
            // A missing, unresolvable or dead anchor removes the holder immediately rather than
            // leaving it in place.
            if (anchor == null || !anchor.m_6084_()) {
                m_146870_();
                return;
            }
            Vec3 desired = this.offsetFrom(anchor);
            this.moveHolder(desired, anchor.m_146908_(), anchor.m_146909_());
        }
    }

    /**
     * owner may be null; then no owner UUID is stored and the holder keeps its own rotation. A
     * ticks value below 1 is raised to 1.
     */
    public void point(Entity owner, Vec3 point, int ticks) {
		this.getPersistentData().m_128359_("AuraVfxMode", "point");
        if (owner != null) {
			this.getPersistentData().m_128359_("AuraVfxOwner", owner.m_20149_());
        }
		this.getPersistentData().m_128405_("AuraVfxLife", Math.max(1, ticks));
        this.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, owner == null ? this.m_146908_() : owner.m_146908_(), owner == null ? this.m_146909_() : owner.m_146909_());
    }

    /**
     * Only the mode and life go to persistent data, and the synched pair is set for clients. The
     * position is left unchanged, and facing must not be null.
     */
    public void pocketMarker(Direction facing, int ticks) {
        this.getPersistentData().m_128359_("AuraVfxMode", "pocket_marker");
        this.getPersistentData().m_128405_("AuraVfxLife", Math.max(1, ticks));
        this.f_19804_.m_135381_(CLIENT_MODE, "pocket_marker");
        this.f_19804_.m_135381_(CLIENT_FACING, facing.m_122411_());
    }

    public String clientMode() {
        return this.f_19804_.m_135370_(CLIENT_MODE);
    }

    public Direction clientFacing() {
        return Direction.m_122376_(this.f_19804_.m_135370_(CLIENT_FACING));
    }

    /**
     * owner and anchor are both dereferenced, so neither may be null. offsets must run before
     * offsetFrom, which reads the stored values back.
     */
    public void follow(Entity owner, Entity anchor, double forward, double up, double right, int ticks) {
		this.getPersistentData().m_128359_("AuraVfxMode", "entity");
		this.getPersistentData().m_128359_("AuraVfxOwner", owner.m_20149_());
		this.getPersistentData().m_128359_("AuraVfxTarget", anchor.m_20149_());
        this.offsets(forward, up, right, ticks);
        Vec3 desired = this.offsetFrom(anchor);
        this.m_7678_(desired.f_82479_, desired.f_82480_, desired.f_82481_, anchor.m_146908_(), anchor.m_146909_());
    }

    private void offsets(double forward, double up, double right, int ticks) {
		this.getPersistentData().m_128347_("AuraVfxForward", forward);
		this.getPersistentData().m_128347_("AuraVfxUp", up);
		this.getPersistentData().m_128347_("AuraVfxRight", right);
		this.getPersistentData().m_128405_("AuraVfxLife", Math.max(1, ticks));
        }

    private Vec3 offsetFrom(Entity anchor) {
        Vec3 forward = anchor.m_20154_();
        // A zero forward vector falls back to +Z. right is forward turned a quarter-turn in the
        // horizontal plane: forward (0,0,1) gives right (-1,0,0). Straight up or down gives zero,
        // which falls back to +X.
        if (forward.m_82556_() < 0.0001D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        forward = forward.m_82541_();
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        if (right.m_82556_() < 0.0001D) right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.m_82541_();
        Vec3 base = anchor.m_20182_().m_82520_(0.0D, anchor.m_20206_() * 0.5D, 0.0D);
		// Example: anchor at (0, 64, 0), 2.0 tall, facing +Z, with forward 1, up 0.5 and right 2.
		// The base is (0, 65, 0), right is (-1, 0, 0), and the result is (-2, 65.5, 1).
		return base.m_82549_(forward.m_82490_(this.getPersistentData().m_128459_("AuraVfxForward")))
				.m_82549_(right.m_82490_(this.getPersistentData().m_128459_("AuraVfxRight")))
				.m_82520_(0.0D, this.getPersistentData().m_128459_("AuraVfxUp"), 0.0D);
	}

    private void moveHolder(Vec3 point, float yaw, float pitch) {
        this.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, yaw, pitch);
    }

    private Entity entity(ServerLevel level, String key) {
		String id = this.getPersistentData().m_128461_(key);
        // Returns null for a blank or malformed UUID as well as for one with no entity on this
        // level.
        if (id == null || id.isEmpty()) return null;
        try {
            return level.m_8791_(java.util.UUID.fromString(id));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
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
	public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Every damage call returns false, whatever the source or amount.
        return false;
    }

    @Override
	public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) {
        return true;
    }

    @Override
	public boolean m_5825_() {
        return true;
    }

    @Override
	public void m_142687_(Entity.RemovalReason reason) {
		// Runs on the server only, before super, and only when "AuraRbdPhotonScene" was set. It
		// issues the photon removal command for this entity through ZenmeVioBridge.
		if (!this.m_9236_().m_5776_() && this.getPersistentData().m_128441_("AuraRbdPhotonScene")) {
			ZenmeVioBridge.runIfCommandAvailable(this, "/photon fx remove entity @s true photon:rbdtell");
        }
        super.m_142687_(reason);
    }
}
