// Stand-in host's start (Forge's launcher and a single-player Minecraft are not served here): starts the Game and plays
// the lines read from standard input, as the player's keyboard, mouse and chat would.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.registries.ForgeRegistries;

import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.AbilitysProcedure;
import zenmevio.procedures.KeysProcedure;

public final class Launcher {
	private final Game game;
	/** Who plays the line: the client's player, or a joined one while `as` plays a line for it. */
	private String actor;

	private Launcher(Game game) {
		this.game = game;
		this.actor = game.playerName;
	}

	/** Arguments: [player name] [game directory]; defaults Dev and ./run. */
	public static void main(String[] args) throws Exception {
		String name = args.length > 0 ? args[0] : "Dev";
		Path dir = Paths.get(args.length > 1 ? args[1] : "run").toAbsolutePath();
		Launcher launcher = new Launcher(Game.start(dir, name));
		System.out.println("> ready: " + name + " in " + dir);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			try {
				launcher.run(line);
			} catch (Exception e) {
				System.out.println("  failed: " + e);
			}
		}
		launcher.game.stop();
		System.exit(0);
	}

	private void run(String line) throws Exception {
		if (line.startsWith("/")) {
			System.out.println("  result " + game.command(actor, line));
			return;
		}
		String[] a = line.split("\\s+");
		switch (a[0]) {
			case "join" -> System.out.println("  joined " + game.join(a[1]).m_19879_());
			case "as" -> {
				actor = a[1];
				try {
					run(line.split("\\s+", 3)[2]);
				} finally {
					actor = game.playerName;
				}
			}
			case "tick" -> game.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
			case "cast" -> AbilitysProcedure.setAbility(keys(), Integer.parseInt(a[1]), 1);
			case "release" -> AbilitysProcedure.releaseKey(keys());
			case "flow", "chant", "rct", "maxoutput", "grab", "domain", "menu" -> KeysProcedure.execute(keys(),
					KeysProcedure.Key.valueOf(a[0].toUpperCase()), a.length < 2 || a[1].equals("on"));
			case "sneak" -> sneak(a[1].equals("on"));
			case "basevar" -> baseVar(a[1], a[2]);
			case "press" -> {
				boolean down = a[2].equals("on");
				if (a[1].equals("sneak"))
					sneak(down);
				else
					key(a[1]).m_7249_(down);
			}
			// The view is turned on the server only: body yaw, pitch and head yaw are set there
			// directly. In the game, the client turns the view and sends it to the server.
			case "look" -> game.server(() -> {
				player().m_146922_(Float.parseFloat(a[1]));
				player().m_146926_(Float.parseFloat(a[2]));
				player().m_5616_(Float.parseFloat(a[1]));
			});
			case "tp" -> game.server(() -> player().m_8999_(a.length > 4 ? game.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
					new ResourceLocation(a[4]))) : player().m_284548_(), Double.parseDouble(a[1]), Double.parseDouble(a[2]),
					Double.parseDouble(a[3]), player().m_146908_(), player().m_146909_()));
			case "give" -> game.server(() -> player().m_150109_().m_36054_(new ItemStack(
					ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1)));
			// Only the server player's selected hotbar slot changes. In the game, the client picks
			// the slot and tells the server.
			case "hold" -> game.server(() -> player().m_150109_().f_35977_ = Integer.parseInt(a[1]));
			case "use" -> {
				// For the client's own player, Forge's use-key event is posted first, and a
				// cancelled event stops the use as it would in the game. A joined player has no
				// client, so no event is posted and the use always goes straight to the server.
				if (!own() || !game.client.startUseItem().isCanceled())
					System.out.println("  " + game.onServer(() -> player().f_8941_.m_6261_(player(), player().m_9236_(),
							player().m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND)));
			}
			case "useon" -> {
				BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
				if (!own() || !game.client.startUseItem().isCanceled())
					System.out.println("  " + game.onServer(() -> player().f_8941_.m_7179_(player(), player().m_9236_(),
							player().m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
							new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))));
			}
			// Breaks the block at once through the server's game mode, unlike a real player, whose
			// client must first mine it for as long as the block takes to break.
			case "break" -> System.out.println("  " + game.onServer(() -> player().f_8941_.m_9280_(player(),
					new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])))));
			case "attack" -> {
				if (!own() || !game.client.startAttack().isCanceled())
					game.server(() -> player().m_5706_(entity(Integer.parseInt(a[1]))));
			}
			case "interact" -> System.out.println("  " + game.onServer(() -> Game.rightClick(player(), entity(Integer.parseInt(a[1])))));
			case "spawn" -> System.out.println("  spawned " + game.onServer(() -> {
				ServerLevel level = player().m_284548_();
				Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1])).m_20615_(level);
				entity.m_7678_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), 0.0F, 0.0F);
				level.m_7967_(entity);
				return entity.m_19879_();
			}));
			case "setblock" -> game.server(() -> player().m_9236_().m_7731_(
					new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])),
					ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[4])).m_49966_(), 3));
			case "block" -> System.out.println("  " + game.onServer(() -> player().m_9236_().m_8055_(
					new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])))));
			case "structure" -> game.server(() -> player().m_284548_().m_215010_().place(
					ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation(a[1])),
					new AABB(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
							Double.parseDouble(a[5]), Double.parseDouble(a[6]), Double.parseDouble(a[7]))));
			case "screen" -> screen();
			case "click" -> {
				Screen screen = client().f_91080_;
				if (screen != null) {
					// A click is a left-button press and release at the same point, both sent at
					// once. The game delivers these as separate mouse events as the button moves.
					screen.m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
					screen.m_6348_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
				}
			}
			case "type" -> {
				for (char c : line.substring(5).toCharArray())
					client().f_91080_.m_5534_(c, 0);
			}
			// Only a key press is sent, with scancode 0 and no modifiers; no release follows. In
			// the game, the screen also receives a release when the key is let go.
			case "key" -> client().f_91080_.m_7933_(keyCode(a[1]), 0, 0);
			case "close" -> client().f_91080_.m_7379_();
			case "state" -> state();
			case "hud" -> client().f_91063_.lastFrame().text().forEach(text -> System.out.println("  " + text));
			case "loot" -> System.out.println("  " + game.rollLoot(new ResourceLocation(a[1])));
			case "tab" -> tab(new ResourceLocation(a[1]));
			default -> System.out.println("  unknown verb; see README");
		}
	}

	/** The player the line is played as: the client's own, or the one named by `as`. */
	private ServerPlayer player() {
		return game.server.m_6846_().m_11255_(actor);
	}

	private boolean own() {
		return actor.equals(game.playerName);
	}

	/** Where the base mod's keys go: the client's player sends them on; a joined player has no client, so its server side takes them. */
	private Player keys() {
		return own() ? game.localPlayer() : player();
	}

	private Minecraft client() {
		if (!own())
			throw new IllegalStateException(actor + " has no client");
		return game.client;
	}

	/** The sneak key held (or let go) and the server told, as the client's sneak packet does; a joined player only sneaks on the server. */
	private void sneak(boolean on) throws Exception {
		if (own()) {
			game.client.f_91066_.f_92090_.m_7249_(on);
			game.localPlayer().m_20260_(on);
		}
		game.server(() -> player().m_20260_(on));
	}

	/** Sets one of the base mod's player variables (a number, flag or text) and syncs it, for the base mod's progression (e.g. Focus). */
	private void baseVar(String name, String value) throws Exception {
		game.onServer(() -> {
			ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(player());
			Field field = vars.getClass().getField(name);
			field.set(vars, field.getType() == double.class ? Double.parseDouble(value) : field.getType() == boolean.class ? Boolean.parseBoolean(value) : value);
			vars.syncPlayerVariables(player());
			return null;
		});
	}

	/** The client's key mapping of a key a player holds. */
	private KeyMapping key(String name) {
		Options options = client().f_91066_;
		return switch (name) {
			case "attack" -> options.f_92096_;
			case "use" -> options.f_92095_;
			case "forward" -> options.f_92085_;
			case "back" -> options.f_92087_;
			case "left" -> options.f_92086_;
			case "right" -> options.f_92088_;
			case "jump" -> options.f_92089_;
			default -> throw new IllegalArgumentException("keys: attack, use, forward, back, left, right, jump, sneak");
		};
	}

	/** GLFW's codes for the keys a screen reads. */
	private static int keyCode(String name) {
		return switch (name) {
			case "enter" -> 257;
			case "escape" -> 256;
			case "backspace" -> 259;
			case "tab" -> 258;
			default -> throw new IllegalArgumentException("keys: enter, escape, backspace, tab");
		};
	}

	private Entity entity(int id) {
		return player().m_9236_().m_6815_(id);
	}

	private void screen() {
		Screen screen = client().f_91080_;
		System.out.println("  " + (screen == null ? "no screen" : screen.getClass().getName() + " \"" + screen.m_96636_().getString() + "\""));
		if (screen == null)
			return;
		for (AbstractWidget widget : screen.m_6702_())
			System.out.println("    " + widget.getClass().getSimpleName() + " \"" + widget.m_6035_().getString() + "\" at "
					+ widget.m_252754_() + "," + widget.m_252907_() + " " + widget.m_5711_() + "x" + widget.m_93694_()
					+ (widget.f_93624_ ? "" : " hidden") + (widget.f_93623_ ? "" : " inactive"));
	}

	private void state() throws Exception {
		game.server(() -> {
			ServerPlayer p = player();
			System.out.printf("  %s in %s at %.2f %.2f %.2f, health %.1f/%.1f%n", p.m_36316_().getName(), p.m_9236_().m_46472_().m_135782_(), p.m_20185_(), p.m_20186_(), p.m_20189_(),
					p.m_21223_(), p.m_21233_());
			for (MobEffectInstance effect : p.m_21220_())
				System.out.println("  effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) + " " + effect.m_19564_() + " for " + effect.m_19557_());
			System.out.println("  base mod: " + fields(p.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null)));
			System.out.println("  aura_monster_ct: " + fields(p.getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null)));
			System.out.println("  persistent data (cooldowns): " + p.getPersistentData());
			List<Entity> near = p.m_9236_().m_6249_(p, p.m_20191_().m_82400_(32.0D), e -> true);
			for (Entity e : near) {
				String health = e instanceof LivingEntity living ? String.format(", health %.1f/%.1f", living.m_21223_(), living.m_21233_()) : "";
				String target = e instanceof Mob mob ? ", target " + (mob.m_5448_() == null ? "none"
						: mob.m_5448_().m_19879_() + " " + mob.m_5448_().m_7755_().getString()) : "";
				System.out.printf("  entity %d %s %s at %.1f %.1f %.1f%s%s%n", e.m_19879_(), EntityType.m_20613_(e.m_6095_()), e.m_20149_(),
						e.m_20185_(), e.m_20186_(), e.m_20189_(), health, target);
			}
		});
		// The client's part (a joined player has none): the player's render layers, sounds started since the last state or
		// still playing, live particles, the post effect, the last frame's fog, sky and field of view, the entities that glow
		// with their team's colour.
		if (!own())
			return;
		game.client.m_91290_().playerLayers.getOrDefault(game.localPlayer().m_20148_(), Map.of()).forEach((slot, layer) ->
				System.out.println("  client render " + slot + ": " + layer.getClass().getSimpleName()));
		SoundManager sounds = game.client.m_91106_();
		Set<SoundInstance> heard = new LinkedHashSet<>(sounds.started);
		heard.addAll(sounds.playing());
		sounds.started.clear();
		for (SoundInstance sound : heard)
			System.out.printf("  client sound %s %s volume %.2f pitch %.2f%s%n", sound.m_7904_(), sound.m_8070_(), sound.m_7769_(), sound.m_7783_(),
					sounds.m_120403_(sound) ? " playing" : "");
		Map<String, Integer> particles = new TreeMap<>();
		for (Particle particle : game.client.f_91061_.particles())
			particles.merge(ForgeRegistries.PARTICLE_TYPES.getKey(game.client.f_91061_.typeOf(particle)).toString(), 1, Integer::sum);
		System.out.println("  client particles: " + (particles.isEmpty() ? "none" : particles));
		PostChain post = game.client.f_91063_.m_109149_();
		System.out.println("  client post effect: " + (post == null ? "none" : post));
		float[] fog = RenderSystem.getShaderFogColor();
		System.out.printf("  client frame: fog %.2f to %.2f colour %.2f %.2f %.2f, %s sky, fov %.2f%n", RenderSystem.getShaderFogStart(),
				RenderSystem.getShaderFogEnd(), fog[0], fog[1], fog[2], game.client.f_91060_.vanillaSky() ? "vanilla" : "replaced",
				game.client.f_91063_.fov());
		for (Entity e : game.client.f_91073_.m_104735_()) {
			if (!e.isCurrentlyGlowing())
				continue;
			PlayerTeam team = game.client.f_91073_.m_6188_().getPlayersTeam(e.m_6302_());
			System.out.printf("  client glow %d %s %s, team colour %s%n", e.m_19879_(), EntityType.m_20613_(e.m_6095_()), e.m_7755_().getString(),
					team == null ? "none" : team.getColor().name().toLowerCase(Locale.ROOT));
		}
	}

	/** A creative tab's items, as the creative inventory lists them. */
	private void tab(ResourceLocation id) {
		List<ItemStack> items = game.tabContents.get(ResourceKey.m_135785_(Registries.f_279569_, id));
		System.out.println(items == null ? "  no tab " + id : "  tab " + id + ": " + items.size() + " items");
		for (ItemStack stack : items == null ? List.<ItemStack>of() : items)
			System.out.println("    " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (stack.m_41613_() > 1 ? " x" + stack.m_41613_() : ""));
	}

	/** The public fields that are set (not zero, false or empty), as name=value. */
	private static String fields(Object vars) {
		if (vars == null)
			return "none";
		StringBuilder out = new StringBuilder();
		for (Field field : vars.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				Object value = field.get(vars);
				if (value == null || value.equals(0) || value.equals(0.0D) || value.equals(0.0F) || value.equals(0L) || Boolean.FALSE.equals(value) || "".equals(value))
					continue;
				out.append(field.getName()).append('=').append(value).append(' ');
			} catch (IllegalAccessException ignored) {
			}
		}
		return out.toString().trim();
	}
}
