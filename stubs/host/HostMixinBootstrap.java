// Stand-in host's Mixin service bootstrap (Forge's mod launcher is not served here): names HostMixinService.
package host;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class HostMixinBootstrap implements IMixinServiceBootstrap {
	@Override public String getName() { return "StandInHost"; }
	@Override public String getServiceClassName() { return HostMixinService.class.getName(); }
	@Override public void bootstrap() {}
}
