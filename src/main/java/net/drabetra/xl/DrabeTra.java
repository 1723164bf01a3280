/*
 * Bootstraps the mod and runs a small delayed-task scheduler on the server. The constructor hooks
 * this instance onto the Forge bus, adds the common setup listener and registers the item, entity
 * and tab registries on the mod bus; setup then defers packet registration. queueServerWork stores
 * each action with a tick count in workQueue, and onServerTick counts every entry down at each
 * tick's END phase, runs the due ones, then removes them.
 */
package net.drabetra.xl;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.drabetra.xl.init.DrabeTraEntities;
import net.drabetra.xl.init.DrabeTraItems;
import net.drabetra.xl.init.DrabeTraTabs;
import net.drabetra.xl.network.PacketHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("xl")
public class DrabeTra {
    
    public static final Logger LOGGER = LogManager.getLogger(DrabeTra.class);
    public static final String MODID = "xl";
    
    public DrabeTra() {
        LOGGER.info("[DrabeTra] 正在初始化...");
        
        // 注册事件总线
        MinecraftForge.EVENT_BUS.register(this);
        
        // 获取模组事件总线
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // 添加事件监听器
        modEventBus.addListener(this::commonSetup);
        
        // 注册所有组件
        DrabeTraItems.REGISTRY.register(modEventBus);
        DrabeTraEntities.REGISTRY.register(modEventBus);
        DrabeTraTabs.REGISTRY.register(modEventBus);
        
        LOGGER.info("[DrabeTra] 初始化完成");
    }

    /**
     * 通用设置事件处理
     * @param event 设置事件
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("[DrabeTra] 开始通用初始化...");
        
        // 注册网络包处理器
        event.enqueueWork(() -> {
            // An exception from PacketHandler.register is logged and swallowed, so mod loading
            // goes on even if packet registration failed.
            try {
                PacketHandler.register();
                LOGGER.info("[DrabeTra] 网络包注册完成");
            } catch (Exception e) {
                LOGGER.error("[DrabeTra] 通用初始化过程中出现异常: {}", e.getMessage(), e);
            }
        });
        
        // Forge runs enqueued work after this listener returns, so this line can be logged before
        // the packet registration message.
        LOGGER.info("[DrabeTra] 通用初始化完成");
    }

    // 存储工作队列的并发安全集合
    private static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();

    /**
     * 将任务添加到服务器延迟队列中
     * @param tick 延迟执行的游戏刻
     * @param action 要执行的任务
     */
    public static void queueServerWork(int tick, Runnable action) {
        // 检查是否在服务器线程中
        if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER) {
            // Reached only on the server thread; from any other thread group the action is dropped
            // without a log or error.
            workQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
            LOGGER.debug("[DrabeTra] 已排队服务器任务，延迟: {} tick", tick);
        }
    }

    /**
     * 服务器tick事件处理
     * @param event 服务器tick事件
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            List<AbstractMap.SimpleEntry<Runnable, Integer>> actionsToExecute = new ArrayList<>();
            
            for (AbstractMap.SimpleEntry<Runnable, Integer> entry : workQueue) {
                // Each entry's stored value is its remaining tick count: queued with 2, it reads 1
                // after the first tick and 0 after the second, when it runs; a delay of 0 or less
                // runs at the first END phase.
                int remainingTicks = entry.getValue() - 1;
                entry.setValue(remainingTicks);
                
                if (remainingTicks <= 0) {
                    actionsToExecute.add(entry);
                }
            }
            
            if (!actionsToExecute.isEmpty()) {
                LOGGER.debug("[DrabeTra] 执行 {} 个到期任务", actionsToExecute.size());
                
                for (AbstractMap.SimpleEntry<Runnable, Integer> entry : actionsToExecute) {
                    try {
                        entry.getKey().run();
                    } catch (Exception e) {
                        LOGGER.error("[DrabeTra] 执行任务时出错: {}", e.getMessage(), e);
                    }
                }
                
                workQueue.removeAll(actionsToExecute);
            }
        }
    }
}
