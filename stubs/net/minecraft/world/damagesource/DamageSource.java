// Stand-in for Minecraft's DamageSource (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** One hit: its damage type, the entity that dealt it directly and the entity responsible. */
public class DamageSource {
	/** Members of the vanilla damage-type tags the mod tests, among the types served here. */
	private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
			DamageTypeTags.f_268738_, Set.of(DamageSources.GENERIC_KILL),
			DamageTypeTags.f_268524_, Set.of());

	private final Holder<DamageType> type;
	private final Entity directEntity;
	private final Entity causingEntity;

	public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
	}

	public DamageSource(Holder<DamageType> type) {
		this(type, null, null);
	}

	public Holder<DamageType> m_269150_() {
		return type;
	}

	public String m_19385_() {
		return type.m_203334_().msgId();
	}

	/** The entity responsible (the shooter of an arrow). */
	public Entity m_7639_() {
		return causingEntity;
	}

	/** The entity that hit (the arrow itself). */
	public Entity m_7640_() {
		return directEntity;
	}

	public boolean m_276093_(ResourceKey<DamageType> key) {
		return type.m_203543_().map(key::equals).orElse(false);
	}

	public boolean m_269533_(TagKey<DamageType> tag) {
		Optional<ResourceKey<DamageType>> key = type.m_203543_();
		return key.isPresent() && TAGS.getOrDefault(tag, Set.of()).contains(key.get());
	}

	@Override
	public String toString() {
		return "DamageSource (" + m_19385_() + ")";
	}
}
