// Stand-in for Minecraft's Mob (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
	private final LookControl lookControl = new LookControl(this);
	private final MoveControl moveControl = new MoveControl(this);
	private final PathNavigation navigation = new PathNavigation(this);
	private LivingEntity target;
	private boolean noAi;
	private boolean aggressive;
	private boolean persistenceRequired;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	/**
	 * Only follow range is added here; Minecraft's version also adds attack knockback.
	 */
	public static AttributeSupplier.Builder m_21552_() {
		return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0);
	}

	public LivingEntity m_5448_() {
		return target;
	}

	public void m_6710_(LivingEntity target) {
		this.target = target;
	}

	public boolean m_21525_() {
		return noAi;
	}

	public void m_21557_(boolean noAi) {
		this.noAi = noAi;
	}

	public void m_21561_(boolean aggressive) {
		this.aggressive = aggressive;
	}

	public void m_21530_() {
		this.persistenceRequired = true;
	}

	public boolean m_6785_(double distanceToClosestPlayer) {
		return true;
	}

	public LookControl m_21563_() {
		return lookControl;
	}

	public MoveControl m_21566_() {
		return moveControl;
	}

	public PathNavigation m_21573_() {
		return navigation;
	}

	@Override
	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		return m_6071_(player, hand);
	}

	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	/** A mob whose AI is off does not travel: no move, gravity or drag from its velocity. */
	@Override
	protected void aiStep() {
		if (noAi)
			return;
		if (!m_9236_().m_5776_())
			serverAiStep();
		super.aiStep();
	}

	/**
	 * Hostile mobs pick the nearest player their targeting test accepts and walk at it; then the
	 * controls run.
	 */
	protected void serverAiStep() {
		// Every Enemy gets this built-in chase of the nearest accepted player within follow range.
		// Minecraft's Mob.serverAiStep instead runs the mob's sensing and goal selectors, so
		// targeting there comes from registered goals.
		if (this instanceof Enemy) {
			if (target != null && (!target.m_6084_() || !TargetingConditions.m_148352_().test(this, target)))
				m_6710_(null);
			if (target == null) {
				double range = m_21133_(Attributes.f_22277_);
				Player nearest = null;
				for (Player player : m_9236_().m_6907_()) {
					if (player.m_20280_(this) <= range * range && TargetingConditions.m_148352_().test(this, player)
							&& (nearest == null || player.m_20280_(this) < nearest.m_20280_(this)))
						nearest = player;
				}
				if (nearest != null)
					m_6710_(nearest);
			}
			if (target != null)
				navigation.m_5624_(target, 1.0);
		}
		navigation.tick();
		moveControl.tick();
		lookControl.tick();
	}

	/** Hostile mobs are worth 5 experience, others 1 to 3. */
	@Override
	protected int experienceReward() {
		// Minecraft's base Mob gives its xpReward field, which is 0 by default, and only
		// subclasses such as Animal give 1 to 3.
		return this instanceof Enemy ? 5 : 1 + f_19796_.m_188503_(3);
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("NoAI", noAi);
		tag.m_128379_("PersistenceRequired", persistenceRequired);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.noAi = tag.m_128471_("NoAI");
		this.persistenceRequired = tag.m_128471_("PersistenceRequired");
	}
}
