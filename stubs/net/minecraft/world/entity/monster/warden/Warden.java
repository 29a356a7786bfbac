// Stand-in for Minecraft's Warden (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Grows angry at what it notices nearby and attacks once anger reaches 80. */
public class Warden extends Mob implements Enemy {
	private static final int ANGRY = 80;
	private final Map<Entity, Integer> anger = new HashMap<>();

	public Warden(EntityType<? extends Warden> type, Level level) {
		super(type, level);
	}

	public boolean canTargetEntity(Entity entity) {
		// Unlike Minecraft, this stub does not rule out armor stands, allies, invulnerable
		// entities or targets outside the world border.
		return entity instanceof LivingEntity living && living != this && living.m_6084_() && !living.m_5833_()
				&& !(living instanceof Warden) && !(living instanceof Player player && player.m_7500_())
				&& living.m_9236_() == m_9236_();
	}

	public void increaseAngerAt(Entity entity) {
		increaseAngerAt(entity, 35, true);
	}

	public void increaseAngerAt(Entity entity, int amount, boolean updateVeil) {
		if (!canTargetEntity(entity))
			return;
		// Here anger only grows and the third argument is ignored, while Minecraft lets anger
		// decay over time and uses that flag to play a listening sound.
		int level = anger.merge(entity, amount, Integer::sum);
		if (level >= ANGRY && entity instanceof LivingEntity living)
			m_219459_(living);
	}

	public void m_219428_(Entity entity) {
		anger.remove(entity);
		if (m_5448_() == entity)
			m_219459_(null);
	}

	public void m_219459_(LivingEntity target) {
		m_6710_(target);
		m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
	}

	/** Players within 16 blocks are noticed each second. */
	@Override
	protected void serverAiStep() {
		if (f_19797_ % 20 == 0) {
			for (Player player : m_9236_().m_6907_()) {
				if (player.m_20280_(this) <= 256.0)
					increaseAngerAt(player);
			}
		}
		anger.keySet().removeIf(entity -> !entity.m_6084_());
		if (m_5448_() != null && (!m_5448_().m_6084_() || !canTargetEntity(m_5448_())))
			m_219459_(null);
		if (m_5448_() != null)
			m_21573_().m_5624_(m_5448_(), 1.0);
		m_21573_().tick();
		m_21566_().tick();
		m_21563_().tick();
	}
}
