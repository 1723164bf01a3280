/*
 * Carries a server-to-client order to start or stop the world-gray effect for one entity id. The
 * four fields are written and read in a fixed order. On arrival, handle() chooses one of three
 * WorldGrayShaderManager calls from the flags.
 */
package net.drabetra.xl.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.drabetra.xl.entity.entity1.WorldGrayShaderManager;

public class ShaderControlPacket {
	private final int entityId;
	private final boolean activate;
	private final boolean immediate;
	private final boolean isYunsAnimation;

	public ShaderControlPacket(int entityId, boolean activate, boolean immediate, boolean isYunsAnimation) {
		this.entityId = entityId;
		this.activate = activate;
		this.immediate = immediate;
		this.isYunsAnimation = isYunsAnimation;
	}

	/**
	 * Defaults isYunsAnimation to false, so an activating packet built here takes the
	 * activateWorldGray branch.
	 */
	public ShaderControlPacket(int entityId, boolean activate, boolean immediate) {
		this(entityId, activate, immediate, false);
	}

	/**
	 * Unlike the three-argument form, this sets both immediate and isYunsAnimation to true, so an
	 * activating packet from here starts the Yuns animation.
	 */
	public ShaderControlPacket(int entityId, boolean activate) {
		this(entityId, activate, true, true);
	}

	/**
	 * The field order must match decode(): one int followed by three booleans, in the order
	 * activate, immediate, isYunsAnimation.
	 */
	public static void encode(ShaderControlPacket msg, FriendlyByteBuf buffer) {
		buffer.writeInt(msg.entityId);
		buffer.writeBoolean(msg.activate);
		buffer.writeBoolean(msg.immediate);
		buffer.writeBoolean(msg.isYunsAnimation);
	}

	public static ShaderControlPacket decode(FriendlyByteBuf buffer) {
		int entityId = buffer.readInt();
		boolean activate = buffer.readBoolean();
		boolean immediate = buffer.readBoolean();
		boolean isYunsAnimation = buffer.readBoolean();
		return new ShaderControlPacket(entityId, activate, immediate, isYunsAnimation);
	}

	public static void handle(ShaderControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// enqueueWork runs the lambda on the receiving side's main thread instead of the network
		// thread.
		ctx.get().enqueueWork(() -> {
			System.out.println("[ShaderControlPacket] 接收到着色器控制包: entityId=" + msg.entityId +
				", activate=" + msg.activate + 
				", immediate=" + msg.immediate +
				", isYunsAnimation=" + msg.isYunsAnimation);

			if (msg.activate) {
				// immediate is forwarded only in the non-Yuns branch; the Yuns path passes the
				// entity id alone, and deactivation ignores both flags.
				if (msg.isYunsAnimation) {
					// Yuns动画：完整动画流程
					System.out.println("[ShaderControlPacket] 启动Yuns动画 (6.54秒延迟)");
					WorldGrayShaderManager.startYunsAnimation(msg.entityId);
				} else {
					System.out.println("[ShaderControlPacket] 激活Two世界灰色效果 (5.25秒延迟)");
					WorldGrayShaderManager.activateWorldGray(msg.entityId, msg.immediate);
				}
			} else {
				// 只移除该实体的效果，而不是停止所有着色器
				WorldGrayShaderManager.deactivateForEntity(msg.entityId);
			}
		});
		// Marked handled straight away, before the queued work has run.
		ctx.get().setPacketHandled(true);
	}
}
