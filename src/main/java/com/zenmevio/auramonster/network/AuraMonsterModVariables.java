/*
 * Keeps a per-player bundle of ability, companion and audio-preference variables as a Forge
 * capability, stores it in a CompoundTag, and pushes it to clients. onAttachCapabilities gives
 * each non-fake Player a PlayerVariablesProvider. That provider's single PlayerVariables instance
 * is what get, the event handlers and the sync message all read. writeNBT and readNBT serve both
 * saving and the PlayerVariablesSyncMessage payload, so the two must stay in step. Login, respawn,
 * dimension change and clone events re-send the variables, and the clone handler decides which
 * fields survive death and removes the linked Beatrice entity.
 */
package com.zenmevio.auramonster.network;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;
import com.zenmevio.auramonster.procedures.Ability6Procedure;
import com.zenmevio.auramonster.procedures.PlayerTicksProcedure;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registered as an event subscriber, so the static handlers below receive entity and player
 * events.
 */
@Mod.EventBusSubscriber
public class AuraMonsterModVariables {
	@SubscribeEvent
	public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
		// Fake players are excluded, so get returns a fresh, unattached PlayerVariables for them
		// and nothing written to it is kept. The ResourceLocation is the key the provider is
		// attached under.
		if (event.getObject() instanceof Player && !(event.getObject() instanceof FakePlayer))
			event.addCapability(new ResourceLocation("aura_monster_ct", "player_variables"), new PlayerVariablesProvider());
	}

	@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class CommonRegistration {
		/**
		 * Runs at common setup on the mod bus. Each call pairs one message class with its encoder,
		 * decoding constructor and handler, and registers them through AuraMonsterMod.
		 */
		@SubscribeEvent
		public static void registerMessage(FMLCommonSetupEvent event) {
			AuraMonsterMod.addNetworkMessage(PlayerVariablesSyncMessage.class, PlayerVariablesSyncMessage::buffer, PlayerVariablesSyncMessage::new, PlayerVariablesSyncMessage::handler);
			AuraMonsterMod.addNetworkMessage(ShamakGlowMessage.class, ShamakGlowMessage::buffer, ShamakGlowMessage::new, ShamakGlowMessage::handler);
			AuraMonsterMod.addNetworkMessage(InvisibleProvidenceInputMessage.class, InvisibleProvidenceInputMessage::buffer, InvisibleProvidenceInputMessage::new, InvisibleProvidenceInputMessage::handler);
			AuraMonsterMod.addNetworkMessage(WhipInputMessage.class, WhipInputMessage::buffer,
					WhipInputMessage::new, WhipInputMessage::handler);
			AuraMonsterMod.addNetworkMessage(AuraMovesetSwapMessage.class, AuraMovesetSwapMessage::buffer, AuraMovesetSwapMessage::new, AuraMovesetSwapMessage::handler);
			AuraMonsterMod.addNetworkMessage(AuraPlayerAnimationMessage.class, AuraPlayerAnimationMessage::buffer,
					AuraPlayerAnimationMessage::new, AuraPlayerAnimationMessage::handler);
			AuraMonsterMod.addNetworkMessage(AlShamakMusicMessage.class, AlShamakMusicMessage::buffer,
					AlShamakMusicMessage::new, AlShamakMusicMessage::handler);
			AuraMonsterMod.addNetworkMessage(AlShamakStateMessage.class, AlShamakStateMessage::buffer,
					AlShamakStateMessage::new, AlShamakStateMessage::handler);
			AuraMonsterMod.addNetworkMessage(UlMinyaSoundMessage.class, UlMinyaSoundMessage::buffer,
					UlMinyaSoundMessage::new, UlMinyaSoundMessage::handler);
			AuraMonsterMod.addNetworkMessage(UlMinyaSceneMessage.class, UlMinyaSceneMessage::buffer,
					UlMinyaSceneMessage::new, UlMinyaSceneMessage::handler);
			AuraMonsterMod.addNetworkMessage(UlShamakSoundMessage.class, UlShamakSoundMessage::buffer,
					UlShamakSoundMessage::new, UlShamakSoundMessage::handler);
			AuraMonsterMod.addNetworkMessage(TabooSceneMessage.class, TabooSceneMessage::buffer,
					TabooSceneMessage::new, TabooSceneMessage::handler);
			AuraMonsterMod.addNetworkMessage(RbdRewindEffectMessage.class, RbdRewindEffectMessage::buffer,
					RbdRewindEffectMessage::new, RbdRewindEffectMessage::handler);
			AuraMonsterMod.addNetworkMessage(IpSqueezeFovMessage.class, IpSqueezeFovMessage::buffer,
					IpSqueezeFovMessage::new, IpSqueezeFovMessage::handler);
			AuraMonsterMod.addNetworkMessage(MurakShiftCounterMessage.class, MurakShiftCounterMessage::buffer,
					MurakShiftCounterMessage::new, MurakShiftCounterMessage::handler);
			AuraMonsterMod.addNetworkMessage(DanielBalanceOpenMessage.class, DanielBalanceOpenMessage::buffer, DanielBalanceOpenMessage::new, DanielBalanceOpenMessage::handler);
			AuraMonsterMod.addNetworkMessage(DanielBalanceApplyMessage.class, DanielBalanceApplyMessage::buffer, DanielBalanceApplyMessage::new, DanielBalanceApplyMessage::handler);
			AuraMonsterMod.addNetworkMessage(AuraAudioSettingsMessage.class, AuraAudioSettingsMessage::buffer, AuraAudioSettingsMessage::new, AuraAudioSettingsMessage::handler);
			AuraMonsterMod.addNetworkMessage(AuraAudioOpenMessage.class, AuraAudioOpenMessage::buffer, AuraAudioOpenMessage::new, AuraAudioOpenMessage::handler);
			AuraMonsterMod.addNetworkMessage(AuraAudioApplyMessage.class, AuraAudioApplyMessage::buffer, AuraAudioApplyMessage::new, AuraAudioApplyMessage::handler);
			AuraMonsterMod.addNetworkMessage(AuraCooldownVisualMessage.class, AuraCooldownVisualMessage::buffer, AuraCooldownVisualMessage::new, AuraCooldownVisualMessage::handler);
			AuraMonsterMod.addNetworkMessage(PocketDoorTransitionMessage.class, PocketDoorTransitionMessage::buffer, PocketDoorTransitionMessage::new, PocketDoorTransitionMessage::handler);
			AuraMonsterMod.addNetworkMessage(GospelHazeMessage.class, GospelHazeMessage::buffer,
					GospelHazeMessage::new, GospelHazeMessage::handler);
		}
	}

	/**
	 * Resolved through a CapabilityToken. The provider and every lookup in this file compare
	 * against this one instance.
	 */
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
	});

	/**
	 * Holds exactly one PlayerVariables for the entity it is attached to. The LazyOptional always
	 * hands out that same object, so edits made through get are the ones that get serialized.
	 */
	public static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
		private final PlayerVariables playerVariables = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			// A request for any other capability gets an empty optional, so this provider answers
			// only for player variables.
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			// Uses the same writeNBT format that the sync message sends over the network.
			return playerVariables.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			// readNBT ignores a tag that isn't a CompoundTag, which leaves the current values in
			// place.
			playerVariables.readNBT(nbt);
		}
	}

	/**
	 * Plain mutable fields with no locking. Readers get the live instance from the provider, not a
	 * copy.
	 */
	public static class PlayerVariables {
		public String NewTechnique = "";
		public String ZenmevioTechnique = "";
		public String Cursedfateinnatemenuopened = "";
		public double ZenmevioAbilityToCast = 0.0;
		public boolean TextureOveride = false;
		// Beatrice persistent data
		public String beatriceUUID = "";
		public boolean beakoBaseMoveset = false;
		/**
		 * Copied across death clones, where it is raised to at least the balance value times 20 if
		 * a Beatrice was linked.
		 */
		public int beatriceDeathCooldownTicks = 0;
		public double beakoGospelHealthBonus = 0.0;
		public String beatriceCustomNameJson = "";
		/**
		 * Never null after readNBT or a clone, since both put an empty CompoundTag in place of a
		 * missing one.
		 */
		public CompoundTag beatriceDomesticationTag = new CompoundTag();
		/**
		 * Starts as true, and readNBT keeps true unless a stored false is present.
		 */
		public boolean beatriceAggressive = true;
		public String markedAllyUUID = "";
		public int corSenseTicks = 0;
		public int corBurdenMode = 0;
		public int emmTicks = 0;
		public int emmDrainTicker = 0;
		public String invisibleProvidenceTargetUUID = "";
		public int invisibleProvidenceGrabTicks = 0;
		public double invisibleProvidenceGrabDistance = 0;
		public String ulShamakOrbUUID = "";
		public int ulShamakDrainTicker = 0;
		public String alShamakOrbUUID = "";
		public int alShamakDrainTicker = 0;
		public int rbdSnapshotTicker = 0;
		/**
		 * The three audio values start at -1.0. readNBT restores -1.0 rather than 0 when the key
		 * is absent, so that starting value survives save and sync round trips.
		 */
		public double audioSongs = -1.0;
		public double audioVoices = -1.0;
		public double audioAishiteru = -1.0;
		public String audioLanguage = "";

		/**
		 * Writes every field under its own name. The keys must match readNBT's, because the sync
		 * message also decodes with readNBT.
		 */
		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.m_128359_("NewTechnique", NewTechnique);
			nbt.m_128359_("ZenmevioTechnique", ZenmevioTechnique);
			nbt.m_128359_("Cursedfateinnatemenuopened", Cursedfateinnatemenuopened);
			nbt.m_128347_("ZenmevioAbilityToCast", ZenmevioAbilityToCast);
			nbt.m_128379_("TextureOveride", TextureOveride);
			nbt.m_128359_("beatriceUUID", beatriceUUID);
			nbt.m_128379_("beakoBaseMoveset", beakoBaseMoveset);
			nbt.m_128405_("beatriceDeathCooldownTicks", beatriceDeathCooldownTicks);
			nbt.m_128347_("beakoGospelHealthBonus", beakoGospelHealthBonus);
			nbt.m_128359_("beatriceCustomNameJson", beatriceCustomNameJson);
			// The domestication tag is written only when it is non-null and m_128456_ returns
			// false. When it is missing, readNBT substitutes an empty CompoundTag.
			if (beatriceDomesticationTag != null && !beatriceDomesticationTag.m_128456_())
				nbt.m_128365_("beatriceDomesticationTag", beatriceDomesticationTag.m_6426_());
			nbt.m_128379_("beatriceAggressive", beatriceAggressive);
			nbt.m_128359_("markedAllyUUID", markedAllyUUID);
			nbt.m_128405_("corSenseTicks", corSenseTicks);
			nbt.m_128405_("corBurdenMode", corBurdenMode);
			nbt.m_128405_("emmTicks", emmTicks);
			nbt.m_128405_("emmDrainTicker", emmDrainTicker);
			nbt.m_128359_("invisibleProvidenceTargetUUID", invisibleProvidenceTargetUUID);
			nbt.m_128405_("invisibleProvidenceGrabTicks", invisibleProvidenceGrabTicks);
			nbt.m_128347_("invisibleProvidenceGrabDistance", invisibleProvidenceGrabDistance);
			nbt.m_128359_("ulShamakOrbUUID", ulShamakOrbUUID);
			nbt.m_128405_("ulShamakDrainTicker", ulShamakDrainTicker);
			nbt.m_128359_("alShamakOrbUUID", alShamakOrbUUID);
			nbt.m_128405_("alShamakDrainTicker", alShamakDrainTicker);
			nbt.m_128405_("rbdSnapshotTicker", rbdSnapshotTicker);
			nbt.m_128347_("audioSongs", audioSongs);
			nbt.m_128347_("audioVoices", audioVoices);
			nbt.m_128347_("audioAishiteru", audioAishiteru);
			nbt.m_128359_("audioLanguage", audioLanguage);
			return nbt;
		}

		/**
		 * Non-compound tags are ignored entirely. Most fields are read without presence checks.
		 * The domestication tag, beatriceAggressive and the three audio doubles use explicit
		 * fallbacks so that their starting values hold.
		 */
		public void readNBT(Tag tag) {
			if (tag instanceof CompoundTag nbt) {
				NewTechnique = nbt.m_128461_("NewTechnique");
				ZenmevioTechnique = nbt.m_128461_("ZenmevioTechnique");
				Cursedfateinnatemenuopened = nbt.m_128461_("Cursedfateinnatemenuopened");
				ZenmevioAbilityToCast = nbt.m_128459_("ZenmevioAbilityToCast");
				TextureOveride = nbt.m_128471_("TextureOveride");
				beatriceUUID = nbt.m_128461_("beatriceUUID");
				beakoBaseMoveset = nbt.m_128471_("beakoBaseMoveset");
				beatriceDeathCooldownTicks = nbt.m_128451_("beatriceDeathCooldownTicks");
				beakoGospelHealthBonus = nbt.m_128459_("beakoGospelHealthBonus");
				beatriceCustomNameJson = nbt.m_128461_("beatriceCustomNameJson");
				// A value is kept, through m_6426_, only if it passes the m_128425_ check with
				// argument 10. Otherwise a new empty tag replaces the old one.
				beatriceDomesticationTag = nbt.m_128425_("beatriceDomesticationTag", 10)
						? nbt.m_128469_("beatriceDomesticationTag").m_6426_()
						: new CompoundTag();
				// Example: no stored key gives true, a stored false gives false, and a stored true
				// gives true.
				beatriceAggressive = !nbt.m_128441_("beatriceAggressive") || nbt.m_128471_("beatriceAggressive");
				markedAllyUUID = nbt.m_128461_("markedAllyUUID");
				corSenseTicks = nbt.m_128451_("corSenseTicks");
				corBurdenMode = nbt.m_128451_("corBurdenMode");
				emmTicks = nbt.m_128451_("emmTicks");
				emmDrainTicker = nbt.m_128451_("emmDrainTicker");
				invisibleProvidenceTargetUUID = nbt.m_128461_("invisibleProvidenceTargetUUID");
				invisibleProvidenceGrabTicks = nbt.m_128451_("invisibleProvidenceGrabTicks");
				invisibleProvidenceGrabDistance = nbt.m_128459_("invisibleProvidenceGrabDistance");
				ulShamakOrbUUID = nbt.m_128461_("ulShamakOrbUUID");
				ulShamakDrainTicker = nbt.m_128451_("ulShamakDrainTicker");
				alShamakOrbUUID = nbt.m_128461_("alShamakOrbUUID");
				alShamakDrainTicker = nbt.m_128451_("alShamakDrainTicker");
				rbdSnapshotTicker = nbt.m_128451_("rbdSnapshotTicker");
				// Falls back to -1.0 when m_128441_ reports false, matching the field
				// initializers.
				audioSongs = nbt.m_128441_("audioSongs") ? nbt.m_128459_("audioSongs") : -1.0;
				audioVoices = nbt.m_128441_("audioVoices") ? nbt.m_128459_("audioVoices") : -1.0;
				audioAishiteru = nbt.m_128441_("audioAishiteru") ? nbt.m_128459_("audioAishiteru") : -1.0;
				audioLanguage = nbt.m_128461_("audioLanguage");
			}
		}

		/**
		 * Acts only for Player entities whose level returns false from m_5776_. The message
		 * carries this instance and the entity's m_19879_ id. It goes to every player in the
		 * dimension given by m_46472_, so other players there receive it too.
		 */
		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof Player && !entity.m_9236_().m_5776_())
				AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.DIMENSION.with(() -> entity.m_9236_().m_46472_()),
						new PlayerVariablesSyncMessage(this, entity.m_19879_()));
		}
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Both syncs run only when m_5776_ is false. AuraAudioSettings.sync takes a ServerPlayer,
		// so any other Player type skips it.
		if (!event.getEntity().m_9236_().m_5776_()) {
			event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> capability.syncPlayerVariables(event.getEntity()));
			if (event.getEntity() instanceof ServerPlayer sp)
				AuraAudioSettings.sync(sp);
		}
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// Re-sends the variables that the clone handler produced, then lets Ability6Procedure
		// clear its respawn state.
		if (!event.getEntity().m_9236_().m_5776_()) {
			event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> capability.syncPlayerVariables(event.getEntity()));
			Ability6Procedure.cleanupRbdDeathPhotonOnRespawn(event.getEntity());
		}
	}

	@SubscribeEvent
	public static void onPlayerChangedDim(PlayerEvent.PlayerChangedDimensionEvent event) {
		// syncPlayerVariables targets a single dimension, so this re-send lets players in the new
		// dimension receive the variables.
		if (!event.getEntity().m_9236_().m_5776_())
			event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> capability.syncPlayerVariables(event.getEntity()));
	}

	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// revive() is called before the original's capability is read. If the lookup still comes
		// back empty, orElse supplies default values so the copy below still runs.
		event.getOriginal().revive();
		PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
		event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(clone -> {
			// Death clones reset the Beatrice link and all timed ability state. Non-death clones
			// copy every field as it is.
			boolean deathClone = event.isWasDeath();
			// A null UUID is turned into an empty string, so the isEmpty check and discardBeatrice
			// need no null handling.
			String uuid = original.beatriceUUID == null ? "" : original.beatriceUUID;
			if (deathClone) {
				// These steps run before the copy, so the copy reads the original's variables
				// after discardBeatrice has passed them to rememberPersistentState.
				discardBeatrice(event.getOriginal(), uuid);
				PlayerTicksProcedure.clearSnapshots(event.getOriginal());
				Ability6Procedure.copyRbdDeathPhotonMarker(event.getOriginal(), event.getEntity());
			}
			// The technique, companion name, domestication, aggression and audio fields are kept
			// in both cases.
			clone.NewTechnique = original.NewTechnique;
			clone.ZenmevioTechnique = original.ZenmevioTechnique;
			clone.Cursedfateinnatemenuopened = original.Cursedfateinnatemenuopened;
			clone.ZenmevioAbilityToCast = original.ZenmevioAbilityToCast;
			clone.TextureOveride = original.TextureOveride;
			clone.beatriceUUID = deathClone ? "" : uuid;
			clone.beakoBaseMoveset = deathClone ? false : original.beakoBaseMoveset;
			// Example: if AuraBalance.getInt returns 30, the floor is 600. An original 100 becomes
			// 600, and an original 900 stays 900. Without a linked UUID, the old value is copied
			// unchanged.
			clone.beatriceDeathCooldownTicks = deathClone && !uuid.isEmpty()
					? Math.max(original.beatriceDeathCooldownTicks, AuraBalance.getInt("beako.death_cooldown") * 20)
					: original.beatriceDeathCooldownTicks;
			clone.beakoGospelHealthBonus = original.beakoGospelHealthBonus;
			clone.beatriceCustomNameJson = original.beatriceCustomNameJson;
			// A null original tag becomes an empty CompoundTag, keeping the field non-null.
			clone.beatriceDomesticationTag = original.beatriceDomesticationTag == null ? new CompoundTag()
					: original.beatriceDomesticationTag.m_6426_();
			clone.beatriceAggressive = original.beatriceAggressive;
			clone.markedAllyUUID = deathClone ? "" : original.markedAllyUUID;
			clone.corSenseTicks = deathClone ? 0 : original.corSenseTicks;
			clone.corBurdenMode = deathClone ? 0 : original.corBurdenMode;
			clone.emmTicks = deathClone ? 0 : original.emmTicks;
			clone.emmDrainTicker = deathClone ? 0 : original.emmDrainTicker;
			clone.invisibleProvidenceTargetUUID = deathClone ? "" : original.invisibleProvidenceTargetUUID;
			clone.invisibleProvidenceGrabTicks = deathClone ? 0 : original.invisibleProvidenceGrabTicks;
			clone.invisibleProvidenceGrabDistance = deathClone ? 0 : original.invisibleProvidenceGrabDistance;
			clone.ulShamakOrbUUID = deathClone ? "" : original.ulShamakOrbUUID;
			clone.ulShamakDrainTicker = deathClone ? 0 : original.ulShamakDrainTicker;
			clone.alShamakOrbUUID = deathClone ? "" : original.alShamakOrbUUID;
			clone.alShamakDrainTicker = deathClone ? 0 : original.alShamakDrainTicker;
			clone.rbdSnapshotTicker = deathClone ? 0 : original.rbdSnapshotTicker;
			clone.audioSongs = original.audioSongs;
			clone.audioVoices = original.audioVoices;
			clone.audioAishiteru = original.audioAishiteru;
			clone.audioLanguage = original.audioLanguage;
			// Sent once, after every field is set, so the single message carries the finished
			// copy.
			clone.syncPlayerVariables(event.getEntity());
		});
	}

	/**
	 * Returns early when m_20194_ is null or the UUID is empty. It searches every level from
	 * m_129785_, so a companion in another dimension is still found. Each BeatriceEntity found is
	 * first given the owner's variables through rememberPersistentState, and then m_146870_ is
	 * called on it.
	 */
	private static void discardBeatrice(Entity owner, String uuid) {
		if (owner.m_20194_() == null || uuid == null || uuid.isEmpty()) return;
		try {
			UUID parsed = UUID.fromString(uuid);
			for (ServerLevel level : owner.m_20194_().m_129785_()) {
				Entity entity = level.m_8791_(parsed);
				if (entity instanceof BeatriceEntity beatrice) {
					beatrice.rememberPersistentState(get(owner), owner);
					beatrice.m_146870_();
				}
			}
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Carries one player's variables plus the numeric entity id they belong to.
	 */
	public static class PlayerVariablesSyncMessage {
		public final PlayerVariables data;
		public final int targetId;

		public PlayerVariablesSyncMessage(PlayerVariables data, int targetId) {
			this.data = data;
			this.targetId = targetId;
		}

		/**
		 * Decodes in the same order that buffer writes: the compound first, then the int. Changing
		 * one order without the other misreads the id.
		 */
		public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			this.data = new PlayerVariables();
			this.data.readNBT(buffer.m_130260_());
			this.targetId = buffer.readInt();
		}

		public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			// The cast holds because writeNBT always builds a CompoundTag.
			buffer.m_130079_((CompoundTag) message.data.writeNBT());
			buffer.writeInt(message.targetId);
		}

		public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// The work is queued rather than run inside the handler. Only a non-server receiving
			// side acts, passing the id and data to ClientPacketDispatch under the name
			// syncPlayerVariables along with the matching parameter type array.
			context.enqueueWork(() -> {
				if (!context.getDirection().getReceptionSide().isServer()) {
					ClientPacketDispatch.run("syncPlayerVariables",
							new Class[]{int.class, PlayerVariables.class},
							message.targetId, message.data);
				}
			});
			// Marked as handled right away, before the queued work runs.
			context.setPacketHandled(true);
		}
	}

	/**
	 * A null entity, or one without the capability, gets a fresh default instance that is attached
	 * to nothing, so changes to it are neither stored nor synced.
	 */
	public static PlayerVariables get(Entity entity) {
		if (entity == null) return new PlayerVariables();
		return entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
	}
}
