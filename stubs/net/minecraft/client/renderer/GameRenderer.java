// Stand-in for Minecraft's GameRenderer (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a frame: the level from the player's eyes, the HUD and the open screen. What would reach
 * the screen is dropped; the Forge events and the code that answers them run for real.
 */
public class GameRenderer {
	private static final Logger LOGGER = LoggerFactory.getLogger(GameRenderer.class);
	private static final ShaderInstance POSITION_SHADER = new ShaderInstance("position");
	private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");
	/** Twelve chunks of view distance. */
	private static final float RENDER_DISTANCE = 192.0F;

	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();
	private PostChain postEffect;
	/** The last frame's field of view, as ComputeFov's subscribers left it. */
	private double fov;
	private GuiGraphics lastFrame = new GuiGraphics();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public static ShaderInstance m_172808_() {
		return POSITION_SHADER;
	}

	public static ShaderInstance m_172811_() {
		return POSITION_COLOR_SHADER;
	}

	public Camera m_109153_() {
		return mainCamera;
	}

	public PostChain m_109149_() {
		return postEffect;
	}

	public void m_109086_() {
		if (postEffect != null)
			postEffect.close();
		postEffect = null;
	}

	/** Replaces the post-processing effect with the one defined at the location; if it cannot be read, none is left. */
	public void m_109128_(ResourceLocation location) {
		m_109086_();
		try {
			postEffect = new PostChain(location);
		} catch (IOException e) {
			LOGGER.error("Failed to load post effect {}", location, e);
		}
	}

	public double fov() {
		return fov;
	}

	/** The last frame's GUI drawing, for the host to print its text. */
	public GuiGraphics lastFrame() {
		return lastFrame;
	}

	public void render(float partialTick, int mouseX, int mouseY) {
		Window window = minecraft.m_91268_();
		GuiGraphics graphics = new GuiGraphics();
		lastFrame = graphics;
		if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
			renderLevel(window, partialTick);
			renderHud(window, graphics);
		}
		if (minecraft.f_91080_ != null)
			minecraft.f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	private void renderLevel(Window window, float partialTick) {
		mainCamera.setup(minecraft.f_91074_, partialTick);
		ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(mainCamera,
				minecraft.f_91066_.m_231837_().m_231551_());
		MinecraftForge.EVENT_BUS.post(event);
		fov = event.getFOV();
		float aspect = window.m_85445_() / (float) Math.max(1, window.m_85446_());
		Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F,
				RENDER_DISTANCE * 4.0F);
		// The view turns the world against the camera's rotation.
		PoseStack poseStack = new PoseStack();
		poseStack.m_252781_(new Quaternionf(mainCamera.m_253121_()).conjugate());
		minecraft.f_91060_.renderLevel(poseStack, partialTick, mainCamera, projection, RENDER_DISTANCE);
	}

	/** Canceling the Pre event skips the HUD and its Post event. */
	private void renderHud(Window window, GuiGraphics graphics) {
		if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics)))
			return;
		MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics));
		MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics));
	}
}
