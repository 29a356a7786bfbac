// Stand-in for Minecraft's DamageSources (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources entities hand out (Entity.m_269291_). */
public class DamageSources {
	static final ResourceKey<DamageType> GENERIC = key("generic");
	static final ResourceKey<DamageType> MAGIC = key("magic");
	static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
	static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
	static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");

	/**
	 * Holders are built here with fixed message ids and exhaustion, not read from the server's
	 * damage-type registry as in Minecraft, so data packs cannot change them.
	 */
	private final DamageSource generic = new DamageSource(holder(GENERIC, "generic", 0.0F));
	private final DamageSource magic = new DamageSource(holder(MAGIC, "magic", 0.0F));
	private final DamageSource genericKill = new DamageSource(holder(GENERIC_KILL, "genericKill", 0.0F));
	private final Holder<DamageType> mobAttack = holder(MOB_ATTACK, "mob", 0.1F);
	private final Holder<DamageType> playerAttack = holder(PLAYER_ATTACK, "player", 0.1F);

	public DamageSource m_269425_() {
		return generic;
	}

	public DamageSource m_269264_() {
		return magic;
	}

	/** What /kill and Entity.kill use; bypasses invulnerability. */
	public DamageSource m_287172_() {
		return genericKill;
	}

	public DamageSource m_269333_(LivingEntity attacker) {
		return new DamageSource(mobAttack, attacker, attacker);
	}

	public DamageSource m_269075_(Player attacker) {
		return new DamageSource(playerAttack, attacker, attacker);
	}

	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.m_135785_(DamageTypes.REGISTRY, new ResourceLocation("minecraft", name));
	}

	private static Holder<DamageType> holder(ResourceKey<DamageType> key, String msgId, float exhaustion) {
		return new Holder.Reference<>(key, new DamageType(msgId, exhaustion));
	}
}
