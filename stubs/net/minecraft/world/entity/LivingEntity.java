// Stand-in for Minecraft's LivingEntity (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
	private final AttributeSupplier attributes;
	private final Map<Attribute, AttributeInstance> attributeInstances = new LinkedHashMap<>();
	private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private final CombatTracker combatTracker = new CombatTracker(this);
	private final Brain<?> brain = new Brain<>();
	private ItemStack useItem = ItemStack.f_41583_;
	private InteractionHand useHand = InteractionHand.MAIN_HAND;
	private int useItemRemaining;
	private float health;
	private float absorption;
	private float lastHurt;
	protected boolean f_20890_;
	private LivingEntity lastHurtByMob;
	private LivingEntity lastHurtMob;
	private float yHeadRot;
	public float f_20883_;
	public float f_20884_;
	public float f_20886_;
	public int f_20916_;
	public int f_20919_;
	protected boolean f_20899_;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = DefaultAttributes.m_22297_(type);
		this.health = m_21233_();
		for (EquipmentSlot slot : EquipmentSlot.values())
			equipment.put(slot, ItemStack.f_41583_);
	}

	@Override
	protected void m_8097_() {
	}

	public static AttributeSupplier.Builder m_21183_() {
		return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_)
				.m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
	}

	// --- health ---

	public float m_21223_() {
		return health;
	}

	public void m_21153_(float health) {
		this.health = Math.max(0.0F, Math.min(health, m_21233_()));
	}

	public float m_21233_() {
		return (float) m_21133_(Attributes.f_22276_);
	}

	public boolean m_21224_() {
		return health <= 0.0F;
	}

	@Override
	public boolean m_6084_() {
		return super.m_6084_() && !m_21224_();
	}

	public float m_6103_() {
		return absorption;
	}

	public void m_7911_(float amount) {
		this.absorption = Math.max(0.0F, amount);
	}

	public int m_21230_() {
		return (int) Math.floor(m_21133_(Attributes.f_22284_));
	}

	public boolean m_6162_() {
		return false;
	}

	public CombatTracker m_21231_() {
		return combatTracker;
	}

	public Brain<?> m_6274_() {
		return brain;
	}

	public RandomSource m_217043_() {
		return f_19796_;
	}

	// --- attributes ---

	public AttributeInstance m_21051_(Attribute attribute) {
		return attributeInstances.computeIfAbsent(attribute, attributes::m_22250_);
	}

	public double m_21133_(Attribute attribute) {
		AttributeInstance instance = m_21051_(attribute);
		double value = instance == null ? attribute.m_22082_() : instance.m_22135_();
		// Armor worn in its own slot adds its defense and toughness (vanilla: the piece's attribute modifiers).
		if (attribute == Attributes.f_22284_ || attribute == Attributes.f_22285_) {
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				if (m_6844_(slot).m_41720_() instanceof net.minecraft.world.item.ArmorItem armor && armor.m_266204_().m_266308_() == slot)
					value += attribute == Attributes.f_22284_ ? armor.m_40404_() : armor.m_40405_();
			}
		}
		return value;
	}

	// --- effects ---

	public boolean m_7292_(MobEffectInstance effect) {
		MobEffectInstance old = activeEffects.get(effect.m_19544_());
		// This stub posts no Forge effect events and simply refuses a weaker effect; vanilla keeps
		// the longer-lasting weaker level hidden beneath the stronger one and resumes it when that
		// ends.
		if (old == null || effect.m_19564_() > old.m_19564_()
				|| effect.m_19564_() == old.m_19564_() && effect.m_19557_() > old.m_19557_()) {
			activeEffects.put(effect.m_19544_(), effect);
			return true;
		}
		return false;
	}

	public boolean m_21023_(MobEffect effect) {
		return activeEffects.containsKey(effect);
	}

	public MobEffectInstance m_21124_(MobEffect effect) {
		return activeEffects.get(effect);
	}

	public boolean m_21195_(MobEffect effect) {
		return activeEffects.remove(effect) != null;
	}

	public boolean m_21219_() {
		boolean any = !activeEffects.isEmpty();
		activeEffects.clear();
		return any;
	}

	public Collection<MobEffectInstance> m_21220_() {
		return activeEffects.values();
	}

	protected void tickEffects() {
		Iterator<MobEffectInstance> it = activeEffects.values().iterator();
		while (it.hasNext()) {
			// Effects only count down here, so their per-tick actions, such as poison damage,
			// never run as they do in vanilla.
			if (!it.next().m_19552_())
				it.remove();
		}
	}

	// --- items ---

	public ItemStack m_6844_(EquipmentSlot slot) {
		return equipment.get(slot);
	}

	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public ItemStack m_21120_(InteractionHand hand) {
		return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public void m_21008_(InteractionHand hand, ItemStack stack) {
		m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public ItemStack m_21205_() {
		return m_21120_(InteractionHand.MAIN_HAND);
	}

	public ItemStack m_21206_() {
		return m_21120_(InteractionHand.OFF_HAND);
	}

	public Iterable<ItemStack> m_6168_() {
		List<ItemStack> armor = new ArrayList<>();
		for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
				EquipmentSlot.HEAD })
			armor.add(m_6844_(slot));
		return armor;
	}

	// --- using an item over time (eating) ---

	/** Starts using the hand's item over its use duration, unless Forge's start event is cancelled. */
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = m_21120_(hand);
		int duration = stack.m_41720_().useDuration(stack);
		// A listener's changed duration is ignored here, while Forge uses the duration from the
		// event.
		if (duration <= 0 || MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, duration)))
			return;
		this.useItem = stack;
		this.useHand = hand;
		this.useItemRemaining = duration;
	}

	public void m_5810_() {
		this.useItem = ItemStack.f_41583_;
		this.useItemRemaining = 0;
	}

	/**
	 * One tick of use: stopped when the item left the hand or Forge's tick event is cancelled; on the last tick the
	 * item is finished, its result put in the hand, and Forge's finish event posted.
	 */
	private void updateUsingItem() {
		// Here the hand must hold the very same stack object; vanilla keeps using while the hand
		// holds the same item and takes up the new stack.
		if (m_21120_(useHand) != useItem
				|| MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining))) {
			m_5810_();
			return;
		}
		if (--useItemRemaining > 0)
			return;
		ItemStack used = useItem;
		ItemStack result = used.m_41720_().finishUsingItem(used, m_9236_(), this);
		// A listener's replacement result is ignored here, while Forge puts the event's result
		// stack in the hand.
		MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, result));
		m_21008_(useHand, result);
		m_5810_();
	}

	/**
	 * Moves to (x, y, z) lowered onto the first block below with a collision shape, if there is such ground, no block
	 * is in the entity's way there and no lava at its feet; otherwise stays (vanilla's randomTeleport).
	 */
	public boolean randomTeleport(double x, double y, double z) {
		Level level = m_9236_();
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		while (pos.m_123342_() > level.m_141937_() && level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_())
			pos = pos.m_7495_();
		AABB box = m_20191_().m_82386_(x - m_20185_(), pos.m_123342_() - m_20186_(), z - m_20189_());
		// Only the fluid in the block at the feet is checked, while vanilla rejects any liquid in
		// the whole box.
		if (pos.m_123342_() <= level.m_141937_() || !level.m_45756_(this, box) || !level.m_6425_(pos).m_76178_())
			return false;
		m_6021_(x, pos.m_123342_(), z);
		return true;
	}

	// --- rotation ---

	@Override
	public float m_6080_() {
		return yHeadRot;
	}

	@Override
	public void m_5616_(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	@Override
	public void m_5618_(float yBodyRot) {
		this.f_20883_ = yBodyRot;
	}

	/** True when no solid block lies on the line between the two eyes. */
	public boolean m_142582_(Entity other) {
		if (other.m_9236_() != m_9236_())
			return false;
		Vec3 from = m_146892_();
		Vec3 to = other.m_146892_();
		if (to.m_82554_(from) > 128.0)
			return false;
		return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
				.m_6662_() == HitResult.Type.MISS;
	}

	// --- combat memory ---

	public LivingEntity m_21188_() {
		return lastHurtByMob;
	}

	public void m_6703_(LivingEntity entity) {
		this.lastHurtByMob = entity;
	}

	public LivingEntity m_21214_() {
		return lastHurtMob;
	}

	public void m_21335_(Entity entity) {
		this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
	}

	// --- damage, healing and death ---

	public void m_5634_(float amount) {
		LivingHealEvent event = new LivingHealEvent(this, amount);
		if (MinecraftForge.EVENT_BUS.post(event))
			return;
		if (event.getAmount() > 0.0F && m_21223_() > 0.0F)
			m_21153_(m_21223_() + event.getAmount());
	}

	/**
	 * Forge's order: attack event, invulnerability window, then the hurt and damage events around
	 * armor, resistance and absorption, and death when health runs out.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)))
			return false;
		if (m_6673_(source) || m_9236_().m_5776_() || m_21224_())
			return false;
		boolean fresh = true;
		if (f_19802_ > 10) {
			if (amount <= lastHurt)
				return false;
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
			fresh = false;
		} else {
			lastHurt = amount;
			f_19802_ = 20;
			actuallyHurt(source, amount);
			f_20916_ = 10;
		}
		// This stub applies no knockback, shield blocking or hurt sound, all of which vanilla
		// does.
		if (source.m_7639_() instanceof LivingEntity attacker) {
			m_6703_(attacker);
			attacker.m_21335_(this);
		}
		this.f_19864_ = fresh;
		if (m_21224_())
			m_6667_(source);
		return true;
	}

	protected void actuallyHurt(DamageSource source, float amount) {
		LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
		if (MinecraftForge.EVENT_BUS.post(hurt))
			return;
		amount = hurt.getAmount();
		if (amount <= 0.0F)
			return;
		// Armor and resistance apply here to every damage source and armor never wears; vanilla
		// skips them for sources tagged to bypass them, damages the armor and adds enchantment
		// protection.
		float armor = m_21230_();
		float toughness = (float) m_21133_(Attributes.f_22285_);
		float reduction = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F)));
		amount = amount * (1.0F - reduction / 25.0F);
		MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
		if (resistance != null)
			amount = Math.max(0.0F, amount * (1.0F - 0.2F * (resistance.m_19564_() + 1)));
		float absorbed = Math.min(absorption, amount);
		m_7911_(absorption - absorbed);
		amount -= absorbed;
		LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
		if (MinecraftForge.EVENT_BUS.post(damage))
			return;
		amount = damage.getAmount();
		if (amount > 0.0F) {
			combatTracker.m_289194_(source, amount);
			m_21153_(m_21223_() - amount);
		}
	}

	/** A living entity is killed through damage, so the death events run. */
	@Override
	public void m_6074_() {
		m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
	}

	public void m_6667_(DamageSource source) {
		if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)))
			return;
		if (m_213877_() || f_20890_)
			return;
		// Vanilla also credits the killer and broadcasts the death to clients; neither happens
		// here.
		this.f_20890_ = true;
		if (!m_9236_().m_5776_())
			dropAllDeathLoot(source);
	}

	/** The stacks this entity leaves behind; Forge's drops event may keep them from landing. */
	protected void dropAllDeathLoot(DamageSource source) {
		List<ItemEntity> drops = new ArrayList<>();
		for (ItemStack stack : deathDrops()) {
			if (!stack.m_41619_())
				drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack));
		}
		if (MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByMob instanceof Player)))
			return;
		for (ItemEntity item : drops)
			m_9236_().m_7967_(item);
	}

	/** What is dropped on death and taken from the entity: its equipment. */
	protected List<ItemStack> deathDrops() {
		// Every slot drops in full here, while vanilla mobs roll per-slot drop chances and their
		// loot table.
		List<ItemStack> stacks = new ArrayList<>();
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			stacks.add(m_6844_(slot));
			m_8061_(slot, ItemStack.f_41583_);
		}
		return stacks;
	}

	protected int experienceReward() {
		return 0;
	}

	/** Twenty ticks after death the body goes; a player's kill first offers Forge the experience. */
	protected void tickDeath() {
		if (++f_20919_ >= 20 && !m_213877_()) {
			if (!m_9236_().m_5776_() && lastHurtByMob instanceof Player player)
				MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, player, experienceReward()));
			m_142687_(Entity.RemovalReason.KILLED);
		}
	}

	// --- ticking ---

	@Override
	public void m_8119_() {
		if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this)))
			return;
		super.m_8119_();
		if (f_19802_ > 0)
			f_19802_--;
		if (f_20916_ > 0)
			f_20916_--;
		tickEffects();
		if (!useItem.m_41619_())
			updateUsingItem();
		if (m_21224_())
			tickDeath();
		this.f_20884_ = f_20883_;
		this.f_20886_ = yHeadRot;
		aiStep();
	}

	/** Gravity, drag and the movement for this tick. */
	protected void aiStep() {
		if (f_20899_)
			jumpFromGround();
		Vec3 motion = m_20184_();
		// No movement input or AI moves the entity here, and ground friction is fixed at 0.6,
		// where vanilla uses the slipperiness of the block below.
		if (!m_20068_() && !f_19794_)
			motion = motion.m_82520_(0.0, -0.08, 0.0);
		m_6478_(MoverType.SELF, motion);
		if (m_20096_())
			motion = new Vec3(motion.f_82479_ * 0.6, 0.0, motion.f_82481_ * 0.6);
		m_20256_(motion.m_82542_(0.91, 0.98, 0.91));
	}

	protected void jumpFromGround() {
		this.f_20899_ = false;
		if (!m_20096_())
			return;
		// Unlike vanilla, Jump Boost and sprinting add nothing to the jump here.
		m_20334_(m_20184_().f_82479_, 0.42, m_20184_().f_82481_);
		MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
	}

	public void m_6862_(boolean jumping) {
		this.f_20899_ = jumping;
	}

	// --- saving ---

	@Override
	protected void m_7380_(CompoundTag tag) {
		// Unlike vanilla, this stub does not save effects, attributes or DeathTime.
		tag.m_128350_("Health", health);
		tag.m_128350_("AbsorptionAmount", absorption);
		tag.m_128376_("HurtTime", (short) f_20916_);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("Health"))
			this.health = tag.m_128457_("Health");
		this.absorption = tag.m_128457_("AbsorptionAmount");
		this.f_20916_ = tag.m_128448_("HurtTime");
	}
}
