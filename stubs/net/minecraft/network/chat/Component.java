// Stand-in for Minecraft's Component (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

/** Chat text: own contents, a style, and appended parts. */
public interface Component {
	// The text with all appended parts, styles dropped.
	String getString();

	Style m_7383_();

	List<Component> m_7360_();

	// literal
	static MutableComponent m_237113_(String text) {
		return new MutableComponent(text, false);
	}

	// translatable; no language is loaded here, so it reads as its key
	static MutableComponent m_237115_(String key) {
		return new MutableComponent(key, true);
	}

	// empty
	static MutableComponent m_237119_() {
		return m_237113_("");
	}

	/** The JSON form, as vanilla saves custom names. */
	class Serializer {
		// toJson
		public static String m_130703_(Component component) {
			return toTree(component).toString();
		}

		// fromJson: null for JSON null; JsonParseException when malformed
		public static MutableComponent m_130701_(String json) {
			JsonElement tree;
			try {
				tree = JsonParser.parseString(json);
			} catch (RuntimeException e) {
				throw new JsonParseException("Not a component: " + json, e);
			}
			return tree.isJsonNull() ? null : fromTree(tree);
		}

		private static JsonElement toTree(Component component) {
			JsonObject out = new JsonObject();
			MutableComponent mutable = (MutableComponent) component;
			out.addProperty(mutable.translatable() ? "translate" : "text", mutable.contents());
			Style style = component.m_7383_();
			if (style.bold() != null)
				out.addProperty("bold", style.bold());
			if (style.color() != null)
				out.addProperty("color", style.color().name().toLowerCase(Locale.ROOT));
			if (!component.m_7360_().isEmpty()) {
				JsonArray extra = new JsonArray();
				for (Component sibling : component.m_7360_())
					extra.add(toTree(sibling));
				out.add("extra", extra);
			}
			return out;
		}

		private static MutableComponent fromTree(JsonElement tree) {
			if (tree.isJsonPrimitive())
				return m_237113_(tree.getAsString());
			if (tree.isJsonArray()) {
				MutableComponent all = null;
				for (JsonElement part : tree.getAsJsonArray()) {
					if (all == null)
						all = fromTree(part);
					else
						all.m_7220_(fromTree(part));
				}
				if (all == null)
					throw new JsonParseException("Empty component list");
				return all;
			}
			if (!tree.isJsonObject())
				throw new JsonParseException("Not a component: " + tree);
			JsonObject object = tree.getAsJsonObject();
			MutableComponent result;
			// Only text and translate objects are read here, and a translate key's with arguments
			// are dropped; vanilla also turns score, selector, keybind and nbt objects into
			// components.
			if (object.has("text"))
				result = m_237113_(object.get("text").getAsString());
			else if (object.has("translate"))
				result = m_237115_(object.get("translate").getAsString());
			else
				throw new JsonParseException("Don't know how to turn " + tree + " into a Component");
			// Only bold and color are read here, and a color must name a formatting colour;
			// vanilla also reads italic, underlined, click and hover events, and hex colours such
			// as #ff0000.
			Style style = Style.f_131099_;
			if (object.has("bold"))
				style = style.m_131136_(object.get("bold").getAsBoolean());
			if (object.has("color")) {
				try {
					style = style.m_131157_(ChatFormatting.valueOf(object.get("color").getAsString().toUpperCase(Locale.ROOT)));
				} catch (IllegalArgumentException e) {
					throw new JsonParseException("Unknown colour " + object.get("color"));
				}
			}
			Style parsed = style;
			result.m_130938_(old -> parsed);
			if (object.has("extra")) {
				for (JsonElement part : object.getAsJsonArray("extra"))
					result.m_7220_(fromTree(part));
			}
			return result;
		}
	}
}
