/*
 * Formats photon commands as text and runs them through the server's command dispatcher, to attach
 * effects to entities, remove them, or clear the client effect cache. Each public method builds
 * one command string and passes it to executeCommand. It catches every exception itself, so a
 * failed command is only printed to the console and never reaches the caller. executeCommand
 * builds a new command source for the given level on each call, so nothing is kept between calls.
 */
package net.drabetra.xl.entity.entity1;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Photon光子效果命令辅助类
 * 用于绑定和管理光子效果
 */
public class PhotonFXCommands {

    /**
     * 绑定光子效果到实体
     * 以实体的UUID选择该实体
     */
    public static void bindFXToEntity(ServerLevel level, Entity entity, String fxName, Vec3 offset) {
        // Locale.ROOT keeps the decimal separator a dot under any system locale, and %.2f rounds
        // each offset axis to two places, so an offset of (0, 1.5, 0) becomes "0.00 1.50 0.00".
        try {
            // 构建命令字符串，以实体的UUID作为选择器
            String command = String.format(Locale.ROOT,
                    "photon fx %s entity %s %.2f %.2f %.2f 0 0 0 1 1 1 0 false false look",
                    fxName,
                    entity.m_20149_(),
                    offset.m_7096_(),
                    offset.m_7098_(),
                    offset.m_7094_()
            );

            // 直接执行命令
            executeCommand(level, command);

            // Reached only when executeCommand returned without throwing.
            System.out.println("[PhotonFXCommands] 为实体绑定光子效果: " + command);
        } catch (Exception e) {
            // executeCommand has already printed its own line, so a failed bind produces two error
            // lines plus the stack trace.
            System.err.println("[PhotonFXCommands] 绑定效果失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 绑定光子效果到实体
     * 对每个匹配的实体以其自身为执行者绑定效果
     */
    public static void bindFXToEntityByUUID(ServerLevel level, Entity entity, String fxName, Vec3 offset) {
        // The selector runs the photon command once for each matching entity of type xl:zid_2,
        // with that entity as @s, so every such entity gets the effect with the same offset.
        try {
            // 使用execute命令，以每个匹配实体为@s执行
            String command = String.format(Locale.ROOT,
                    "execute as @e[type=xl:zid_2] run photon fx %s entity @s %.2f %.2f %.2f 0 0 0 1 1 1 0 false false look",
                    fxName,
                    offset.m_7096_(),
                    offset.m_7098_(),
                    offset.m_7094_()
            );

            executeCommand(level, command);
        } catch (Exception e) {
            System.err.println("[PhotonFXCommands] 绑定效果失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 清除实体的光子效果
     */
    public static void clearFXFromEntity(ServerLevel level, Entity entity, boolean removeFromHashMap) {
        try {
            // The second argument is the literal text true or false taken from removeFromHashMap;
            // nothing numeric is formatted, so no locale is passed.
            String command = String.format(
                    "photon fx remove entity %s %s",
                    entity.m_20149_(),
                    removeFromHashMap ? "true" : "false"
            );

            executeCommand(level, command);
        } catch (Exception e) {
            System.err.println("[PhotonFXCommands] 清除效果失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 清除所有光子效果缓存
     */
    public static void clearFXCache(ServerLevel level) {
        try {
            String command = "photon_client clear_fx_cache";
            executeCommand(level, command);
            System.out.println("[PhotonFXCommands] 已清除光子效果缓存");
        } catch (Exception e) {
            System.err.println("[PhotonFXCommands] 清除缓存失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 执行命令
     * 以权限等级4的静默服务器命令源通过命令调度器执行
     */
    private static void executeCommand(ServerLevel level, String command) throws CommandSyntaxException {
        // Catches only to log, then rethrows the same exception, so each public caller's own catch
        // block still handles it.
        try {
            // 获取命令调度器
            CommandDispatcher<CommandSourceStack> dispatcher = level.m_7654_().m_129892_().m_82094_();

            // 创建命令源
            CommandSourceStack source = level.m_7654_().m_129893_().m_81325_(4).m_81324_().m_81327_(level);

            // 执行命令
            dispatcher.execute(command, source);

        } catch (Exception e) {
            System.err.println("[PhotonFXCommands] 执行命令失败: " + e.getMessage());
            throw e;
        }
    }
}
