// Stand-in host's Java agent (Forge's mod launcher is not served here): applies the mod's mixin config to the classes it targets.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
	/** Packages whose classes pass through Mixin: the mod's and the stand-ins' that its mixins target. */
	private static final String[] PREFIXES = {"net/minecraft/", "zenmevio/", "com/zenmevio/"};

	private MixinAgent() {}

	public static void premain(String args, Instrumentation inst) throws Exception {
		MixinBootstrap.init();
		Mixins.addConfiguration("aura_monster_ct.mixins.json");
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		inst.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				if (name == null || redefined != null || !targeted(name)) return null;
				try {
					String dotted = name.replace('/', '.');
					byte[] mixed = HostMixinService.transformer.transformClassBytes(dotted, dotted, bytes);
					if (mixed != bytes)
						System.out.println("[mixin] aura_monster_ct.mixins.json applied to " + dotted);
					return mixed;
				} catch (Throwable t) {
					t.printStackTrace();
					throw t;
				}
			}
		});
	}

	private static boolean targeted(String name) {
		for (String prefix : PREFIXES) if (name.startsWith(prefix)) return true;
		return false;
	}
}
