// Stand-in host's Mixin global properties (Forge's mod launcher is not served here): a plain map.
package host;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public class HostGlobalProperties implements IGlobalPropertyService {
	private record Key(String name) implements IPropertyKey {}

	/**
	 * Properties live only in this map for the JVM's life, not in ModLauncher's blackboard as
	 * under Forge.
	 */
	private final Map<String, Object> values = new HashMap<>();

	@Override public IPropertyKey resolveKey(String name) { return new Key(name); }
	@SuppressWarnings("unchecked")
	@Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }
	@Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
	@SuppressWarnings("unchecked")
	@Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(((Key) key).name(), defaultValue); }
	@Override public String getPropertyString(IPropertyKey key, String defaultValue) { Object v = values.get(((Key) key).name()); return v == null ? defaultValue : v.toString(); }
}
