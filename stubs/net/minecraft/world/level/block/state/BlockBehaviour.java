// Stand-in for Minecraft's BlockBehaviour (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state;

/** Holds the block settings builder; Block copies its fields. */
public abstract class BlockBehaviour {
	/** m_284310_ is what the mod calls; the plain-named setters are used by the stand-in Blocks list. */
	public static class Properties {
		public float destroyTime;
		public boolean hasCollision = true;
		public boolean isAir;

		public static Properties m_284310_() {
			return new Properties();
		}

		/** Hardness; -1 means unbreakable. */
		public Properties strength(float destroyTime) {
			this.destroyTime = destroyTime;
			return this;
		}

		public Properties noCollision() {
			this.hasCollision = false;
			return this;
		}

		public Properties air() {
			this.isAir = true;
			this.hasCollision = false;
			return this;
		}
	}
}
