// Stand-in for GeckoLib's id tracker (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** The next free item animation id, saved with the overworld's data so ids stay unique. */
public final class GeckoLibIdTracker extends SavedData {
	private static final String NAME = "geckolib_id_cache";
	private long next;

	public static GeckoLibIdTracker from(ServerLevel level) {
		return level.m_7654_().m_129783_().m_8895_().m_164861_(GeckoLibIdTracker::load, GeckoLibIdTracker::new, NAME);
	}

	private static GeckoLibIdTracker load(CompoundTag tag) {
		GeckoLibIdTracker tracker = new GeckoLibIdTracker();
		tracker.next = tag.m_128454_("Item");
		return tracker;
	}

	public long nextId() {
		m_77762_();
		return next++;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128356_("Item", next);
		return tag;
	}
}
