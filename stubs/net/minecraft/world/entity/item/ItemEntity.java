// Stand-in for Minecraft's ItemEntity (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, can be picked up once its delay is over, despawns after 5 minutes. */
public class ItemEntity extends Entity {
	private static final int LIFETIME = 6000;
	private ItemStack item = ItemStack.f_41583_;
	private int age;
	private int pickupDelay;
	private boolean unlimitedLifetime;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
		this(EntityType.f_20461_, level);
		m_6034_(x, y, z);
		this.item = item;
	}

	@Override
	protected void m_8097_() {
	}

	public void m_32010_(int ticks) {
		this.pickupDelay = ticks;
	}

	/**
	 * A separate flag is kept here and never saved. Minecraft sets Age to -32768 instead, so
	 * unlimited lifetime survives saving and loading.
	 */
	public void m_149678_() {
		this.unlimitedLifetime = true;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (pickupDelay > 0)
			pickupDelay--;
		Vec3 motion = m_20184_();
		if (!m_20068_())
			motion = motion.m_82520_(0.0, -0.04, 0.0);
		m_6478_(MoverType.SELF, motion);
		// A grounded item stops dead here, whereas Minecraft slows it by block friction and
		// bounces its vertical motion.
		m_20256_(m_20096_() ? Vec3.f_82478_ : motion.m_82490_(0.98));
		if (m_9236_().m_5776_())
			return;
		if (!unlimitedLifetime && ++age >= LIFETIME) {
			m_146870_();
			return;
		}
		if (pickupDelay == 0) {
			for (Player player : m_9236_().m_6907_()) {
				if (player.m_6084_() && player.m_20191_().m_82381_(m_20191_()) && player.m_150109_().m_36054_(item)) {
					m_146870_();
					return;
				}
			}
		}
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128376_("Age", (short) age);
		tag.m_128376_("PickupDelay", (short) pickupDelay);
		if (!item.m_41619_())
			tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		this.age = tag.m_128448_("Age");
		this.pickupDelay = tag.m_128448_("PickupDelay");
		if (tag.m_128441_("Item"))
			this.item = ItemStack.m_41712_(tag.m_128469_("Item"));
	}
}
