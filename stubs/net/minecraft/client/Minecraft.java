// Stand-in for Minecraft's Minecraft client (not served here): plain replacement written from this mod's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The one client. The host makes it, sets its level and player, and drives it: tick() once per
 * client tick, GameRenderer.render per frame. Work handed to execute always waits for the next tick.
 */
public class Minecraft {
	private static Minecraft instance;

	public ClientLevel f_91073_;
	public LocalPlayer f_91074_;
	public Screen f_91080_;
	public final Font f_91062_ = new Font();
	public final Options f_91066_ = new Options();
	public final ParticleEngine f_91061_ = new ParticleEngine();
	public final GameRenderer f_91063_;
	public final LevelRenderer f_91060_;
	private final Window window;
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final EntityModelSet entityModels = new EntityModelSet();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
	private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
	private final SoundManager soundManager = new SoundManager();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public Minecraft(Window window) {
		this.window = window;
		this.f_91063_ = new GameRenderer(this);
		this.f_91060_ = new LevelRenderer(this);
		instance = this;
	}

	public static Minecraft m_91087_() {
		return instance;
	}

	public Window m_91268_() {
		return window;
	}

	public RenderBuffers m_91269_() {
		return renderBuffers;
	}

	public EntityModelSet m_167973_() {
		return entityModels;
	}

	public EntityRenderDispatcher m_91290_() {
		return entityRenderDispatcher;
	}

	public BlockEntityRenderDispatcher m_167982_() {
		return blockEntityRenderDispatcher;
	}

	public BlockRenderDispatcher m_91289_() {
		return blockRenderer;
	}

	public SoundManager m_91106_() {
		return soundManager;
	}

	/** Queues the task for the client thread, which runs it at the start of its next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Opens the screen (null closes); while the player is dead only the death screen may show. */
	public void m_91152_(Screen screen) {
		if (screen == null && f_91074_ != null && f_91074_.m_21224_())
			screen = new DeathScreen(null, false);
		f_91080_ = screen;
		if (screen != null)
			screen.m_6575_(this, window.m_85445_(), window.m_85446_());
	}

	/** One client tick, between Forge's START and END client tick events. */
	public void tick() {
		Runnable task;
		while ((task = tasks.poll()) != null)
			task.run();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		if (f_91074_ != null && f_91074_.m_21224_() && !(f_91080_ instanceof DeathScreen))
			m_91152_(null);
		if (f_91080_ != null)
			f_91080_.m_86600_();
		if (f_91073_ != null)
			f_91073_.tick();
		f_91061_.tick();
		soundManager.tick();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	/**
	 * The attack key fired. The posted event is returned: canceled means the attack itself is
	 * skipped, shouldSwingHand whether the hand still swings.
	 */
	public InputEvent.InteractionKeyMappingTriggered startAttack() {
		return interaction(0);
	}

	/** The use key fired; the posted event is returned as for startAttack. */
	public InputEvent.InteractionKeyMappingTriggered startUseItem() {
		return interaction(1);
	}

	private InputEvent.InteractionKeyMappingTriggered interaction(int button) {
		InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button,
				InteractionHand.MAIN_HAND);
		MinecraftForge.EVENT_BUS.post(event);
		return event;
	}
}
