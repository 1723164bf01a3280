/*
 * Toggles a client-wide transform overlay and the world-gray shader, with no entity id in the
 * message. Two booleans travel in the order encode writes them. handle() first sets the overlay
 * from shaderActive, then starts or stops the shader through WorldGrayShaderManager.
 */
package net.drabetra.xl.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.drabetra.xl.entity.entity1.TransformEffectRenderer;
import net.drabetra.xl.entity.entity1.WorldGrayShaderManager;

public class TransformEffectPacket {
	private final boolean shaderActive;
	private final boolean isYunsAnimation;

	/**
	 * The single-argument form leaves isYunsAnimation false.
	 */
	public TransformEffectPacket(boolean shaderActive) {
		this(shaderActive, false);
	}

	public TransformEffectPacket(boolean shaderActive, boolean isYunsAnimation) {
		this.shaderActive = shaderActive;
		this.isYunsAnimation = isYunsAnimation;
	}

	public static void encode(TransformEffectPacket msg, FriendlyByteBuf buffer) {
		buffer.writeBoolean(msg.shaderActive);
		buffer.writeBoolean(msg.isYunsAnimation);
	}

	public static TransformEffectPacket decode(FriendlyByteBuf buffer) {
		boolean active = buffer.readBoolean();
		boolean isYunsAnimation = buffer.readBoolean();
		return new TransformEffectPacket(active, isYunsAnimation);
	}

	public static void handle(TransformEffectPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			System.out.println("[TransformEffectPacket] 接收到数据包，shaderActive = " + msg.shaderActive + ", isYunsAnimation = " + msg.isYunsAnimation);
			// The overlay follows shaderActive whether the shader branch below starts or stops.
			TransformEffectRenderer.setRenderOverlay(msg.shaderActive);

			// Passes -1 as the id to both start calls. When shaderActive is false it calls
			// stopShader(), unlike ShaderControlPacket, which uses the per-entity
			// deactivateForEntity.
			if (msg.shaderActive) {
				if (msg.isYunsAnimation) {
					// Yuns动画：完整动画流程
					WorldGrayShaderManager.startYunsAnimation(-1);
				} else {
					// 普通灰色效果：立即生效
					WorldGrayShaderManager.activateWorldGray(-1, true);
				}
			} else {
				// 停止所有着色器效果
				WorldGrayShaderManager.stopShader();
			}
		});
		ctx.get().setPacketHandled(true);
	}
}
