// Stand-in for GeckoLib's GeoItem (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.util.GeckoLibIdTracker;

/** An animated item; each stack gets its own animation instance through the id in its tag. */
public interface GeoItem extends SingletonGeoAnimatable {
	String ID_NBT_KEY = "GeckoLibID";

	static long getOrAssignId(ItemStack stack, ServerLevel level) {
		CompoundTag tag = stack.m_41784_();
		if (tag.m_128441_(ID_NBT_KEY))
			return tag.m_128454_(ID_NBT_KEY);
		long id = GeckoLibIdTracker.from(level).nextId();
		tag.m_128356_(ID_NBT_KEY, id);
		return id;
	}
}
