// Stand-in for DataFixerUpper's JsonOps (not served here): plain replacement written from this mod's callers.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {
	}

	@Override
	public DataResult<JsonElement> get(JsonElement input, String key) {
		if (!(input instanceof JsonObject object))
			return DataResult.error(() -> "Not a JSON object: " + input);
		JsonElement value = object.get(key);
		return value == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(value);
	}
}
