// Stand-in for Minecraft's MemoryModuleType (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MemoryModuleType<U> {
	public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
	public static final MemoryModuleType<LivingEntity> f_26334_ = new MemoryModuleType<>("hurt_by_entity");
	public static final MemoryModuleType<LivingEntity> f_217782_ = new MemoryModuleType<>("roar_target");
	/**
	 * This memory is typed Boolean here; in Minecraft it holds a BlockPos.
	 */
	public static final MemoryModuleType<Boolean> f_217783_ = new MemoryModuleType<>("disturbance_location");
	public static final MemoryModuleType<UUID> f_26368_ = new MemoryModuleType<>("angry_at");
	public static final MemoryModuleType<Boolean> f_148206_ = new MemoryModuleType<>("universal_anger");
	public static final MemoryModuleType<Player> f_26370_ = new MemoryModuleType<>("nearest_visible_targetable_player");
	public static final MemoryModuleType<Player> f_26371_ = new MemoryModuleType<>("nearest_visible_attackable_player");

	private final String name;

	private MemoryModuleType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
