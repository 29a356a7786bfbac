// Stand-in for the base mod's GrabProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import java.util.Comparator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import zenmevio.network.ZenmevioModVariables;

/**
 * The grab key: takes hold of the nearest living thing about 2 blocks ahead, or lets go of the one held.
 * Persistent data: GrabNum counts the ticks held, GrabNum2 is the held entity's id.
 */
public class GrabProcedure {
	private static final int HOLD_TICKS = 100;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		if (vars.GrabBool) {
			release(entity, vars);
			return;
		}
		Vec3 look = entity.m_20154_();
		Vec3 point = new Vec3(x + look.f_82479_ * 2.0, y + look.f_82480_, z + look.f_82481_ * 2.0);
		LivingEntity target = entity.m_9236_().m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(2.15),
				living -> living != entity && living.m_6084_()).stream()
				.min(Comparator.comparingDouble(living -> living.m_20238_(point))).orElse(null);
		if (target == null)
			return;
		vars.GrabBool = true;
		vars.ArmRenderBool = true;
		entity.getPersistentData().m_128347_("GrabNum", 1.0);
		entity.getPersistentData().m_128347_("GrabNum2", target.m_19879_());
		vars.syncPlayerVariables(entity);
	}

	/** Each tick of a grab the held one is kept 1.5 blocks in front; it ends after 5 seconds or when it is gone. */
	static void hold(Entity entity, ZenmevioModVariables.PlayerVariables vars) {
		double held = entity.getPersistentData().m_128459_("GrabNum");
		Entity target = entity.m_9236_().m_6815_((int) entity.getPersistentData().m_128459_("GrabNum2"));
		if (held <= 0 || held >= HOLD_TICKS || target == null || !target.m_6084_()) {
			release(entity, vars);
			return;
		}
		entity.getPersistentData().m_128347_("GrabNum", held + 1);
		Vec3 look = entity.m_20154_();
		target.m_6021_(entity.m_20185_() + look.f_82479_ * 1.5, entity.m_20186_() + look.f_82480_ * 1.5, entity.m_20189_() + look.f_82481_ * 1.5);
	}

	private static void release(Entity entity, ZenmevioModVariables.PlayerVariables vars) {
		vars.GrabBool = false;
		vars.ArmRenderBool = false;
		entity.getPersistentData().m_128347_("GrabNum", 0.0);
		entity.getPersistentData().m_128347_("GrabNum2", 0.0);
		vars.syncPlayerVariables(entity);
	}
}
