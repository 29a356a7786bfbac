// Stand-in for the base mod's ZenmevioModVariables (not served here): plain replacement written from this mod's callers.
package zenmevio.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import zenmevio.ZenmevioMod;
import zenmevio.procedures.SetTechniqueProcedure;

/** The base mod's per-player variables (a capability) and its world variables. Registered by ZenmevioMod.init. */
public class ZenmevioModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
	});

	@SubscribeEvent
	public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
		if (event.getObject() instanceof Player)
			event.addCapability(new ResourceLocation("zenmevio", "player_variables"), new PlayerVariablesProvider());
	}

	/** A player who has never had a technique gets one rolled on first login. */
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		Player player = event.getEntity();
		if (player.m_9236_().m_5776_())
			return;
		PlayerVariables vars = get(player);
		if (vars.Technique.isEmpty())
			SetTechniqueProcedure.execute(player);
		vars.syncPlayerVariables(player);
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (!event.getEntity().m_9236_().m_5776_())
			get(event.getEntity()).syncPlayerVariables(event.getEntity());
	}

	/** Every variable survives death; the running states (cast, hold, RCT, grab) are reset. */
	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		event.getOriginal().revive();
		PlayerVariables original = get(event.getOriginal());
		PlayerVariables clone = get(event.getEntity());
		clone.readNBT(original.writeNBT());
		if (event.isWasDeath()) {
			clone.AbilityToCast = 0;
			clone.AbilityNumHeld = 0;
			clone.RCT = false;
			clone.GrabBool = false;
			clone.ArmRenderBool = false;
			clone.setHold(0, false);
		}
	}

	public static PlayerVariables get(Entity entity) {
		return entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
	}

	public static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
		private final PlayerVariables playerVariables = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			return playerVariables.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			playerVariables.readNBT(nbt);
		}
	}

	/**
	 * Field names are the base mod's own (misspellings included), since addons reach them by name.
	 * Every public instance field is saved and synced: text as strings, numbers as doubles, flags as booleans.
	 */
	public static class PlayerVariables {
		public String Technique = "";
		public String Menu = "";
		public String CursedEnergyColour = "";
		public double CursedEnegry = 0;
		public double CursedEnegryMax = 1000;
		public double Output = 10;
		public double Focus = 0;
		public double InnateMastery = 0;
		public double InnateDamageBoost = 0;
		public double ChantDamageBoost = 1;
		public double ChantNumber = 0;
		public double ChantNum = 0;
		public double CooldownTicks = 0;
		public double AbilityToCast = 0;
		public double AbilityToBind = 0;
		public double AbilityNumHeld = 0;
		public double GuiFlowChantToBind = 0;
		public double RCTNumber = 0;
		public double RCTVarient = 0;
		public double RCTMultiplier = 0;
		// Slots 1..22: two presets of 11 keys, the second starting at slot 8.
		public double AbilityNum1, AbilityNum2, AbilityNum3, AbilityNum4, AbilityNum5, AbilityNum6, AbilityNum7,
				AbilityNum8, AbilityNum9, AbilityNum10, AbilityNum11, AbilityNum12, AbilityNum13, AbilityNum14,
				AbilityNum15, AbilityNum16, AbilityNum17, AbilityNum18, AbilityNum19, AbilityNum20, AbilityNum21,
				AbilityNum22;
		// Per slot: 0 none, 1 chant, 2 flow, 3 and 4 both.
		public double AbilityChantFlow1, AbilityChantFlow2, AbilityChantFlow3, AbilityChantFlow4, AbilityChantFlow5,
				AbilityChantFlow6, AbilityChantFlow7, AbilityChantFlow8, AbilityChantFlow9, AbilityChantFlow10,
				AbilityChantFlow11, AbilityChantFlow12, AbilityChantFlow13, AbilityChantFlow14, AbilityChantFlow15,
				AbilityChantFlow16, AbilityChantFlow17, AbilityChantFlow18, AbilityChantFlow19, AbilityChantFlow20,
				AbilityChantFlow21, AbilityChantFlow22;
		// Seconds left per slot.
		public double abilitycooldown1, abilitycooldown2, abilitycooldown3, abilitycooldown4, abilitycooldown5,
				abilitycooldown6, abilitycooldown7, abilitycooldown8, abilitycooldown9, abilitycooldown10,
				abilitycooldown11, abilitycooldown12, abilitycooldown13, abilitycooldown14, abilitycooldown15,
				abilitycooldown16, abilitycooldown17, abilitycooldown18, abilitycooldown19, abilitycooldown20,
				abilitycooldown21, abilitycooldown22;
		// The innate menu's six entries: which ability each shows, its chant/flow marker and its name.
		public double MenuAbilitySlotId1, MenuAbilitySlotId2, MenuAbilitySlotId3, MenuAbilitySlotId4,
				MenuAbilitySlotId5, MenuAbilitySlotId6;
		public double GuiAbilityFlowChant1, GuiAbilityFlowChant2, GuiAbilityFlowChant3, GuiAbilityFlowChant4,
				GuiAbilityFlowChant5, GuiAbilityFlowChant6;
		public String AbilityName1 = "", AbilityName2 = "", AbilityName3 = "", AbilityName4 = "", AbilityName5 = "",
				AbilityName6 = "";
		public boolean Flow, Chant, RCT, RCTUnlocked, PresetSwich, FlowAuraActivated, RerollCustomCT, InfinityToggled,
				EvoInfinity, InnateMenuOpened, MaximumOutput, SimpleDomain, SixEyes, GrabBool, ArmRenderBool;
		// holdability: a cast key is down; holdability1..14: which key.
		public boolean holdability, holdability1, holdability2, holdability3, holdability4, holdability5, holdability6,
				holdability7, holdability8, holdability9, holdability10, holdability11, holdability12, holdability13,
				holdability14;

		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			try {
				for (Field field : variableFields()) {
					Object value = field.get(this);
					if (value instanceof String s)
						nbt.m_128359_(field.getName(), s);
					else if (value instanceof Double d)
						nbt.m_128347_(field.getName(), d);
					else if (value instanceof Boolean b)
						nbt.m_128379_(field.getName(), b);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return nbt;
		}

		/** Keys missing from the tag keep their current value. */
		public void readNBT(Tag tag) {
			if (!(tag instanceof CompoundTag nbt))
				return;
			try {
				for (Field field : variableFields()) {
					String key = field.getName();
					if (!nbt.m_128441_(key))
						continue;
					Class<?> type = field.getType();
					if (type == String.class)
						field.set(this, nbt.m_128461_(key));
					else if (type == double.class)
						field.setDouble(this, nbt.m_128459_(key));
					else if (type == boolean.class)
						field.setBoolean(this, nbt.m_128471_(key));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Holds slot's key down (slots 15..18 share keys 8..11), or with slot 0 releases every key. */
		public void setHold(int slot, boolean down) {
			holdability = down;
			for (int key = 1; key <= 14; key++) {
				boolean held = down && key == (slot <= 14 ? slot : slot - 7);
				try {
					PlayerVariables.class.getField("holdability" + key).setBoolean(this, held);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		public double number(String field) {
			try {
				return PlayerVariables.class.getField(field).getDouble(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(field, e);
			}
		}

		public void setNumber(String field, double value) {
			try {
				PlayerVariables.class.getField(field).setDouble(this, value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(field, e);
			}
		}

		public String text(String field) {
			try {
				return (String) PlayerVariables.class.getField(field).get(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(field, e);
			}
		}

		public void setText(String field, String value) {
			try {
				PlayerVariables.class.getField(field).set(this, value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(field, e);
			}
		}

		/** Sends every variable to the clients in the entity's dimension. */
		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof Player && !entity.m_9236_().m_5776_())
				ZenmevioMod.PACKET_HANDLER.send(PacketDistributor.DIMENSION.with(() -> entity.m_9236_().m_46472_()),
						new PlayerVariablesSyncMessage((CompoundTag) writeNBT(), entity.m_19879_()));
		}

		private static Field[] variableFields() {
			return java.util.Arrays.stream(PlayerVariables.class.getFields())
					.filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
		}
	}

	public static class PlayerVariablesSyncMessage {
		private final CompoundTag data;
		private final int targetId;

		public PlayerVariablesSyncMessage(CompoundTag data, int targetId) {
			this.data = data;
			this.targetId = targetId;
		}

		public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			this(buffer.m_130260_(), buffer.readInt());
		}

		public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			buffer.m_130079_(message.data);
			buffer.writeInt(message.targetId);
		}

		/** On the client: the loaded entity with that id takes the values. */
		public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				if (context.getDirection().getReceptionSide().isServer() || Minecraft.m_91087_().f_91073_ == null)
					return;
				Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.targetId);
				if (entity != null)
					get(entity).readNBT(message.data);
			});
			context.setPacketHandled(true);
		}
	}

	/** World-wide settings, kept with the overworld's saved data. */
	public static class MapVariables extends SavedData {
		public static final String DATA_NAME = "zenmevio_mapvars";
		private static final MapVariables CLIENT = new MapVariables();
		public boolean NoCooldown = false;

		public static MapVariables load(CompoundTag tag) {
			MapVariables data = new MapVariables();
			data.NoCooldown = tag.m_128471_("NoCooldown");
			return data;
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			tag.m_128379_("NoCooldown", NoCooldown);
			return tag;
		}

		public static MapVariables get(LevelAccessor world) {
			if (world instanceof ServerLevel level)
				return level.m_7654_().m_129783_().m_8895_().m_164861_(MapVariables::load, MapVariables::new, DATA_NAME);
			return CLIENT;
		}
	}
}
