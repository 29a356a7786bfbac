// Stand-in for Minecraft's Creeper (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;

public class Creeper extends Mob implements Enemy {
	private static final int MAX_SWELL = 30;
	private int swell;
	private int swellDir = -1;

	public Creeper(EntityType<? extends Creeper> type, Level level) {
		super(type, level);
	}

	public void m_32283_(int direction) {
		this.swellDir = direction;
	}

	/** Swells while its target is within 3 blocks; at full swell it explodes and is gone. */
	@Override
	protected void serverAiStep() {
		super.serverAiStep();
		m_32283_(m_5448_() != null && m_20280_(m_5448_()) < 9.0 ? 1 : -1);
		swell = Math.max(0, swell + swellDir);
		if (swell >= MAX_SWELL) {
			m_146870_();
			// Forge's mob griefing event decides whether the blast breaks blocks.
			EntityMobGriefingEvent griefing = new EntityMobGriefingEvent(this);
			MinecraftForge.EVENT_BUS.post(griefing);
			new Explosion(m_9236_(), this, m_20185_(), m_20186_(), m_20189_(), 3.0F,
					griefing.getResult() != Event.Result.DENY).m_46061_();
		}
	}
}
