// Stand-in for Minecraft's EntityType (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class EntityType<T extends Entity> {
	public static final EntityType<Rabbit> f_20517_ = register("rabbit", Builder.<Rabbit>m_20704_(Rabbit::new, MobCategory.CREATURE)
			.m_20699_(0.4F, 0.5F));
	public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC)
			.m_20699_(0.25F, 0.25F));
	public static final EntityType<Creeper> f_20558_ = register("creeper", Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER)
			.m_20699_(0.6F, 1.7F));
	public static final EntityType<Warden> f_217015_ = register("warden", Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER)
			.m_20719_().m_20699_(0.9F, 2.9F));
	// Players are made by the player list from a profile, never from their type.
	public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC)
			.m_20698_().m_20699_(0.6F, 1.8F));

	private final EntityFactory<T> factory;
	private final BiFunction<PlayMessages.SpawnEntity, Level, T> clientFactory;
	private final float width;
	private final float height;
	private final boolean serialize;
	private final boolean fireImmune;
	private final String name;

	private EntityType(EntityFactory<T> factory, BiFunction<PlayMessages.SpawnEntity, Level, T> clientFactory, float width, float height, boolean serialize,
			boolean fireImmune, String name) {
		this.factory = factory;
		this.clientFactory = clientFactory;
		this.width = width;
		this.height = height;
		this.serialize = serialize;
		this.fireImmune = fireImmune;
		this.name = name;
	}

	public T m_20615_(Level level) {
		return factory.create(this, level);
	}

	/** Forge: the client copy made from a spawn message, by the custom client factory when set. */
	public T customClientSpawn(PlayMessages.SpawnEntity message, Level level) {
		return clientFactory != null ? clientFactory.apply(message, level) : m_20615_(level);
	}

	public float m_20678_() {
		return width;
	}

	public float m_20679_() {
		return height;
	}

	public boolean m_20584_() {
		return serialize;
	}

	public boolean m_20672_() {
		return fireImmune;
	}

	public Component m_20676_() {
		// This stub gives a literal of the name passed to the builder, while vanilla gives a
		// translatable component keyed by the type's id.
		return Component.m_237113_(name);
	}

	public static ResourceLocation m_20613_(EntityType<?> type) {
		return ForgeRegistries.ENTITY_TYPES.getKey(type);
	}

	public static Optional<EntityType<?>> m_20632_(String id) {
		// An id that is not a valid resource location throws here, while vanilla parses it
		// leniently and gives an empty result.
		return Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)));
	}

	/** A vanilla type, registered under its vanilla id when this class loads. */
	private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
		EntityType<T> type = builder.m_20712_(id);
		ForgeRegistry.of(ForgeRegistries.Keys.ENTITY_TYPES).register(new ResourceLocation("minecraft", id), type);
		return type;
	}

	/** Makes the entity named by the tag's "id", loads it, and hands it to the callback. */
	public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> callback) {
		Entity entity = m_20632_(tag.m_128461_("id")).map(type -> (Entity) type.m_20615_(level)).orElse(null);
		if (entity == null)
			return null;
		// Riders saved under Passengers are not loaded here, unlike vanilla, which loads them
		// recursively.
		entity.m_20258_(tag);
		return callback.apply(entity);
	}

	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private float width = 0.6F;
		private float height = 1.8F;
		private boolean serialize = true;
		private boolean fireImmune;
		private BiFunction<PlayMessages.SpawnEntity, Level, T> clientFactory;

		private Builder(EntityFactory<T> factory) {
			this.factory = factory;
		}

		public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
			// This stub drops the category, while vanilla's type keeps it.
			return new Builder<>(factory);
		}

		public Builder<T> m_20699_(float width, float height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder<T> m_20698_() {
			this.serialize = false;
			return this;
		}

		public Builder<T> m_20719_() {
			this.fireImmune = true;
			return this;
		}

		// Tracking range, update interval and velocity updates only tune network syncing, which the
		// in-process client mirror does not need; they are accepted as given.
		public Builder<T> setTrackingRange(int range) {
			return this;
		}

		public Builder<T> setUpdateInterval(int interval) {
			return this;
		}

		public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
			return this;
		}

		public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> factory) {
			this.clientFactory = factory;
			return this;
		}

		public EntityType<T> m_20712_(String name) {
			return new EntityType<>(factory, clientFactory, width, height, serialize, fireImmune, name);
		}
	}
}
