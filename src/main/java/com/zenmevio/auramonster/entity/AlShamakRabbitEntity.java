/*
 * A rabbit that, on the server, turns to face a living entity whose UUID string is stored under
 * "AuraTargetUUID" in its persistent data. Each m_8119_ call lets the parent update run first, and
 * then faceStoredTarget overwrites the body, head and look rotation. A blank, malformed or
 * unresolved key, or a dead target, leaves the parent's rotation untouched.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.init.AuraMonsterModEntities;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class AlShamakRabbitEntity extends Rabbit {

    public AlShamakRabbitEntity(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
        m_21530_();
    }

    public AlShamakRabbitEntity(PlayMessages.SpawnEntity packet, Level level) {
        this(AuraMonsterModEntities.AL_SHAMAK_RABBIT.get(), level);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_()) {
            faceStoredTarget();
        }
    }

    public static AttributeSupplier.Builder m_29717_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    private void faceStoredTarget() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        String targetUuid = getPersistentData().m_128461_("AuraTargetUUID");
        // A blank key, or a string that UUID.fromString rejects, ends the method without letting
        // an exception escape.
        if (targetUuid == null || targetUuid.isEmpty()) return;
        Entity entity;
        try {
            entity = level.m_8791_(java.util.UUID.fromString(targetUuid));
        } catch (IllegalArgumentException ignored) {
            return;
        }
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) return;
        // Aims at 45% of the target's height, so a 2.0-tall target is aimed 0.9 above its feet.
        // Within 0.01 blocks (squared 0.0001) there is no direction to face, so the method stops.
        Vec3 direction = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D).m_82546_(this.m_20182_());
        if (direction.m_82556_() <= 0.0001D) return;
        // Yaw is atan2(z, x) in degrees minus 90: a target along +Z gives 90 - 90 = 0, and one
        // along +X gives -90.
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float pitch = (float) (-(Mth.m_14136_(direction.f_82480_, horizontal) * (180.0D / Math.PI)));
        // The pitch is negated so a higher target gives a negative value (1 up and 1 across gives
        // -45), then clamped to -50..50.
        pitch = Mth.m_14036_(pitch, -50.0F, 50.0F);
        this.m_21563_().m_24960_(target, 90.0F, 90.0F);
        this.m_146922_(yaw);
        this.m_5618_(yaw);
        this.m_5616_(yaw);
        this.m_146926_(pitch);
        // The same angles also go into these fields, so they match the rotation just set.
        this.f_19859_ = yaw;
        this.f_20884_ = yaw;
        this.f_20886_ = yaw;
        this.f_19860_ = pitch;
    }
}
