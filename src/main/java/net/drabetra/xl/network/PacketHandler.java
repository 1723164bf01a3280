/*
 * Owns the mod's single network channel and the helpers that push messages from the server to
 * clients. register() assigns ids to the two packet types in call order. sendToClient and
 * sendToTrackingClients send only after their guards pass, and they log each send to standard
 * output.
 */
package net.drabetra.xl.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
	/**
	 * Both acceptance predicates compare against this same string, so a client and a server with
	 * different values reject each other.
	 */
	private static final String PROTOCOL_VERSION = "1";
	private static final ResourceLocation CHANNEL_NAME = new ResourceLocation("xl", "main");

	public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
			CHANNEL_NAME,
			() -> PROTOCOL_VERSION,
			PROTOCOL_VERSION::equals,
			PROTOCOL_VERSION::equals
	);

	/**
	 * Incremented once per registerMessage, so the first packet gets id 0 and the second gets 1;
	 * both sides must register in the same order for the ids to match.
	 */
	private static int packetId = 0;

	public static void register() {
		// 注册 TransformEffectPacket（服务器→客户端）
		INSTANCE.registerMessage(
				packetId++,
				TransformEffectPacket.class,
				TransformEffectPacket::encode,
				TransformEffectPacket::decode,
				TransformEffectPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT)
		);

		// 注册 ShaderControlPacket（服务器→客户端）
		INSTANCE.registerMessage(
				packetId++,
				ShaderControlPacket.class,
				ShaderControlPacket::encode,
				ShaderControlPacket::decode,
				ShaderControlPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT)
		);

		// After both registrations packetId is 2, which is the count this line reports.
		System.out.println("[PacketHandler] 网络包注册完成，共注册 " + packetId + " 个数据包");
	}

	// 发送数据包给特定客户端
	public static void sendToClient(ServerPlayer player, Object message) {
		// Sends nothing and logs nothing when f_8906_ is null.
		if (player.f_8906_ != null) {
			INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
			System.out.println("[PacketHandler] 发送数据包给玩家 " + player.m_7755_().getString() + ": " + message);
		}
	}

	// 发送数据包给追踪某实体的所有客户端
	public static void sendToTrackingClients(Entity entity, Object message) {
		// Sends only when the entity's m_9236_() is a ServerLevel and its m_5776_() is false;
		// otherwise the message is dropped without a log line.
		if (entity.m_9236_() instanceof ServerLevel serverLevel) {
			if (!serverLevel.m_5776_()) {
				INSTANCE.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), message);
				System.out.println("[PacketHandler] 发送数据包给追踪实体 " + entity.m_7755_().getString() + " 的客户端");
			}
		}
	}
}
