// Stand-in for Minecraft's Player (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	public AbstractContainerMenu f_36096_;

	public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
		super(EntityType.f_20532_, level);
		this.gameProfile = profile;
		m_20084_(profile.getId());
		m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
	}

	public static AttributeSupplier.Builder m_36340_() {
		// Minecraft also gives players attack speed and luck, and Forge adds reach attributes;
		// this stub sets only attack damage and speed.
		return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
	}

	public GameProfile m_36316_() {
		return gameProfile;
	}

	@Override
	public Component m_7755_() {
		return Component.m_237113_(gameProfile.getName());
	}

	@Override
	public String m_6302_() {
		return gameProfile.getName();
	}

	@Override
	public float m_20192_() {
		// This stub always returns 1.62, but in Minecraft the eye height follows the pose and is
		// lower when crouching or swimming.
		return 1.62F;
	}

	public Inventory m_150109_() {
		return inventory;
	}

	public Abilities m_150110_() {
		return abilities;
	}

	public boolean m_7500_() {
		return abilities.f_35937_;
	}

	public Scoreboard m_36329_() {
		return m_9236_().m_6188_();
	}

	/** Chat line, or the action bar when overlay is true. */
	public abstract void m_5661_(Component message, boolean overlay);

	// --- items: hands and armor live in the inventory ---

	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		return switch (slot) {
		case MAINHAND -> inventory.m_36056_();
		case OFFHAND -> inventory.f_35976_.get(0);
		case FEET -> inventory.f_35975_.get(0);
		case LEGS -> inventory.f_35975_.get(1);
		case CHEST -> inventory.f_35975_.get(2);
		case HEAD -> inventory.f_35975_.get(3);
		};
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		switch (slot) {
		case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
		case OFFHAND -> inventory.f_35976_.set(0, stack);
		case FEET -> inventory.f_35975_.set(0, stack);
		case LEGS -> inventory.f_35975_.set(1, stack);
		case CHEST -> inventory.f_35975_.set(2, stack);
		case HEAD -> inventory.f_35975_.set(3, stack);
		}
	}

	/** A dead player drops the whole inventory. */
	@Override
	protected List<ItemStack> deathDrops() {
		// This stub ignores the keepInventory game rule, which in Minecraft keeps the inventory on
		// death.
		List<ItemStack> stacks = new ArrayList<>();
		for (List<ItemStack> part : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
			stacks.addAll(part);
			Collections.fill(part, ItemStack.f_41583_);
		}
		return stacks;
	}

	/** Throws the stack from eye height in the look direction; null for an empty stack. */
	public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
		if (stack.m_41619_())
			return null;
		// The randomly flag is ignored here, while Minecraft throws the stack in a random
		// direction when it is true.
		ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
		item.m_32010_(40);
		item.m_20256_(m_20154_().m_82490_(0.3));
		if (!m_9236_().m_5776_())
			m_9236_().m_7967_(item);
		return item;
	}

	// --- what the player's client asks for ---

	/** A melee hit with the main hand, after Forge's attack event. */
	public void m_5706_(Entity target) {
		if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target)))
			return;
		// Only the plain attribute damage is dealt here, while Minecraft also applies cooldown,
		// critical hits, sweeping, knockback and enchantments.
		target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
	}

	public InteractionResult m_36157_(Entity target, InteractionHand hand) {
		PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
		if (MinecraftForge.EVENT_BUS.post(event))
			return event.getCancellationResult();
		return target.m_6096_(this, hand);
	}

	// --- ticking ---

	@Override
	public void m_8119_() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
		super.m_8119_();
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
	}
}
