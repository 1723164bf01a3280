/*
 * Manages two full-screen post-processing effects for the client, plus the timed animation that
 * switches one of them on. Shader chains are built lazily by init, which queues its work on the
 * Minecraft instance. A request that arrives before that work finishes is parked as a single
 * pending task and replayed once a chain exists. After register subscribes the class, the
 * END-phase client tick drives everything: it advances the Yuns animation counter, applies the
 * Yuns shader at its activation tick, stops it when its duration or the tick total runs out, and
 * fires the delayed gray activation. All state is static and shared, and controllingEntityId
 * records which entity owns the current effect.
 */
package net.drabetra.xl.entity.entity1;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@OnlyIn(Dist.CLIENT)
public class WorldGrayShaderManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final ResourceLocation YUNS_MAIN_SHADER_LOCATION =
            new ResourceLocation("xl", "shaders/post/world_gray.json");
    private static final ResourceLocation GRAY_SHADER_LOCATION =
            new ResourceLocation("xl", "shaders/post/world_gray.json");

    /**
     * These are the two chains built by init. Each stays null if its construction failed, and
     * cleanup closes and nulls them.
     */
    @Nullable private static PostChain yunsMainEffect = null;
    @Nullable private static PostChain grayEffect = null;
    private static boolean isActive = false;
    private static boolean isInitialized = false;
    /**
     * Set while an init is queued or after it has succeeded. Every failure path in init clears it,
     * so a later call can try again. Together with isInitialized it separates "never tried" from
     * "in flight".
     */
    private static boolean initializationAttempted = false;
    /**
     * -1 means no entity owns the effect. canControlShader and deactivateForEntity compare against
     * this value.
     */
    private static int controllingEntityId = -1;

    // 枚举定义着色器类型
    public enum ShaderType {
        NONE,           // 无着色器
        YUNS_MAIN,      // Yuns动画主着色器
        WORLD_GRAY      // 世界灰色着色器
    }

    // 当前着色器类型
    private static ShaderType currentShaderType = ShaderType.NONE;

    private static boolean isShaderLoaded = false;

    // 动画系统
    private static int animationProgress = 0;
    /**
     * (int)(6.5 * 20) = 130 ticks. It feeds only getTimingInfo's text; the gray delay itself runs
     * on ACTIVATION_DELAY_MS.
     */
    private static final int ACTIVATION_TICK = (int) (6.5 * 20);      // Two着色器激活时间
    /**
     * 300 ticks, at one increment per client tick, is the full length of an animation started by
     * startYunsAnimation.
     */
    private static final int TOTAL_ANIMATION_TICKS = 300;           // 动画总时长
    public static final int YUNS_ANIMATION_DURATION = 300;           // Yuns动画持续时间
    /**
     * (int)(3.5 * 20) = 70. onClientTick queues the Yuns shader when animationProgress reaches
     * exactly this value.
     */
    private static final int YUNS_ACTIVATION_TICK = (int) (3.5 * 20); // Yuns 3.5秒

    private static boolean isAnimating = false;

    // 动画唯一标识
    private static String lastAnimationId = "";
    private static int animationInstanceCounter = 0;

    // Yuns着色器持续时间
    private static long yunsShaderStartTime = -1;
    /**
     * Milliseconds the Yuns shader stays on after activateYunsShader stamps yunsShaderStartTime.
     * With the default 1000, the shader is removed about one second after tick 70, well before the
     * 300-tick end.
     */
    private static long yunsShaderDuration = 1000;
    private static boolean yunsShouldAutoStop = false;

    // 切换标志防止冲突
    private static final AtomicBoolean isSwitchingShader = new AtomicBoolean(false);

    // 专门针对Two的延迟激活系统
    private static long scheduledActivationTime = -1;
    /**
     * Wall-clock delay for the gray activation, checked each tick against System.currentTimeMillis
     * rather than counted in ticks.
     */
    private static final long ACTIVATION_DELAY_MS = 6540;

    /**
     * Only one request can wait for init at a time. A later request made before init completes
     * replaces the earlier one.
     */
    private static Runnable pendingActivationTask = null;
    private static int pendingEntityId = -1;

    // Yuns着色器激活标志
    private static boolean yunsActivationScheduled = false;

    /**
     * Unregistering first keeps repeated calls from subscribing the static handlers twice; any
     * exception from that step is swallowed. The method then starts init.
     */
    public static void register() {
        System.out.println("[WorldGrayShader] 尝试注册事件监听器...");
        try {
            MinecraftForge.EVENT_BUS.unregister(WorldGrayShaderManager.class);
        } catch (Exception e) {
            // 忽略错误
        }
        MinecraftForge.EVENT_BUS.register(WorldGrayShaderManager.class);
        System.out.println("[WorldGrayShader] 事件监听器已注册");

        init();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering on END makes the shared tick logic run once per client tick instead of once
        // per phase.
        if (event.phase == TickEvent.Phase.END) {
            onClientTick();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
    }



    /**
     * Does nothing while an attempt is in flight or after success. The work is handed to
     * mc.m_18707_ as a lambda, so the chains and isInitialized are set there, not by the time this
     * method returns.
     */
    public static void init() {
        if (!isInitialized && !initializationAttempted) {
            initializationAttempted = true;
            try {
                Minecraft mc = Minecraft.m_91087_();
                // Clearing the flag lets the next ensureInitialized or init call retry.
                if (mc == null) {
                    LOGGER.warn("[WorldGrayShader] Minecraft实例为空，延迟初始化");
                    initializationAttempted = false;
                    return;
                }

                mc.m_18707_(() -> {
                    // A task queued again by a Yuns request finds the chains already built and
                    // leaves them, so they are not overwritten unclosed.
                    if (isInitialized) return;
                    try {
                        LOGGER.info("[WorldGrayShader] 开始初始化着色器...");
                        boolean anyShaderInitialized = false;
                        // Each chain is built in its own try block, so one failing leaves the
                        // other usable.
                        try {
                            grayEffect = new PostChain(mc.m_91097_(), mc.m_91098_(),
                                    mc.m_91385_(), GRAY_SHADER_LOCATION);
                            int width = mc.m_91268_().m_85441_();
                            int height = mc.m_91268_().m_85442_();
                            // Sized with the two values read from m_91268_(). onWindowResize later
                            // makes the same m_110025_ call with new dimensions.
                            grayEffect.m_110025_(width, height);
                            anyShaderInitialized = true;
                            LOGGER.info("[WorldGrayShader] 世界灰色着色器初始化成功");
                        } catch (Exception e) {
                            LOGGER.warn("[WorldGrayShader] 世界灰色着色器初始化失败: {}", e.getMessage());
                            grayEffect = null;
                        }

                        try {
                            yunsMainEffect = new PostChain(mc.m_91097_(), mc.m_91098_(),
                                    mc.m_91385_(), YUNS_MAIN_SHADER_LOCATION);
                            int width = mc.m_91268_().m_85441_();
                            int height = mc.m_91268_().m_85442_();
                            if (yunsMainEffect != null) {
                                yunsMainEffect.m_110025_(width, height);
                                anyShaderInitialized = true;
                                LOGGER.info("[WorldGrayShader] Yuns主着色器初始化成功");
                            }
                        } catch (Exception e) {
                            LOGGER.warn("[WorldGrayShader] Yuns主着色器初始化失败: {}", e.getMessage());
                            yunsMainEffect = null;
                        }

                        // True when either chain was built; isShaderAvailable reports each chain
                        // separately.
                        isInitialized = anyShaderInitialized;
                        // Restarting the counter means animation ids start again at 1 after every
                        // build attempt that reaches this point.
                        animationInstanceCounter = 0;

                        if (isInitialized) {
                            LOGGER.info("[WorldGrayShader] 初始化完成，至少一个着色器可用");
                            // The replayed request now passes its own ensureInitialized check, so
                            // it runs instead of being parked again.
                            if (pendingActivationTask != null && pendingEntityId != -1) {
                                LOGGER.info("[WorldGrayShader] 执行待处理的激活任务，实体ID: {}", pendingEntityId);
                                pendingActivationTask.run();
                                pendingActivationTask = null;
                                pendingEntityId = -1;
                            }
                        } else {
                            LOGGER.error("[WorldGrayShader] 所有着色器初始化失败，将禁用着色器功能");
                            // With neither chain built, clearing the flag allows a fresh attempt
                            // on the next request.
                            initializationAttempted = false;
                        }

                    } catch (Exception e) {
                        LOGGER.error("[WorldGrayShader] 初始化过程中发生异常", e);
                        initializationAttempted = false;
                    }
                });

            } catch (Exception e) {
                LOGGER.error("[WorldGrayShader] 提交初始化任务失败", e);
                initializationAttempted = false;
            }
        }
    }

    /**
     * Returns true only when a chain is already built. When no attempt has been made it starts
     * one, but it still returns false for this call because init only queues the build, so callers
     * must park their request.
     */
    private static boolean ensureInitialized() {
        if (!isInitialized) {
            if (!initializationAttempted) {
                LOGGER.warn("[WorldGrayShader] 着色器未初始化，正在尝试初始化...");
                init();
                return false;
            } else {
                LOGGER.warn("[WorldGrayShader] 着色器初始化尝试过但未成功");
                return false;
            }
        }
        return true;
    }

    // ========== Yuns着色器动画控制 ==========

    public static void startYunsAnimation(int entityId) {
        LOGGER.info("[WorldGrayShader] 收到Yuns动画启动请求，实体ID: {}", entityId);
        // Parked requests are replayed from init's lambda once a chain exists.
        if (!ensureInitialized()) {
            LOGGER.warn("[WorldGrayShader] 渲染器未初始化，将Yuns动画任务加入队列，实体ID: {}", entityId);
            pendingEntityId = entityId;
            pendingActivationTask = () -> startYunsAnimation(entityId);
            // This is also true right after ensureInitialized has just queued a build, so a second
            // build gets queued here. The guard in init's lambda then makes that second build
            // return early if the first succeeded.
            if (initializationAttempted && !isInitialized) {
                LOGGER.info("[WorldGrayShader] 尝试重新初始化...");
                initializationAttempted = false;
                init();
            }
            return;
        }

        LOGGER.info("[WorldGrayShader] 着色器管理器已初始化，继续执行...");
        // This fails fast instead of waiting, because a built gray chain alone is enough to make
        // isInitialized true.
        if (yunsMainEffect == null) {
            LOGGER.error("[WorldGrayShader] Yuns着色器不可用，无法开始动画");
            return;
        }

        // The counter is pre-incremented on every call; for example, the third request for entity
        // 42 gives "yuns_42_3". An id repeats only after init or cleanup resets the counter, so a
        // running animation is stopped whatever its id.
        String animationId = "yuns_" + entityId + "_" + (++animationInstanceCounter);
        LOGGER.info("[WorldGrayShader] 生成动画ID: {}", animationId);

        // An earlier animation, or any other active effect, is torn down through stopShader before
        // the new one begins.
        if (isAnimating) {
            LOGGER.info("[WorldGrayShader] 检测到动画正在播放，先停止: {}", lastAnimationId);
            stopShader();
        }

        // 重置所有状态
        resetAllStates();
        controllingEntityId = entityId;

        // 设置动画参数
        animationProgress = 0;
        isAnimating = true;
        lastAnimationId = animationId;
        // The shader itself is not applied here. onClientTick applies it at tick 70, counting up
        // from animationProgress 0 toward 300.
        currentShaderType = ShaderType.NONE;

        LOGGER.info("[WorldGrayShader] 开始Yuns动画，控制实体: {}, 动画ID: {}", entityId, animationId);
        LOGGER.info("[WorldGrayShader] Yuns着色器将在 {} ticks ({}秒) 后激活", YUNS_ACTIVATION_TICK, YUNS_ACTIVATION_TICK / 20.0);
        LOGGER.info("[WorldGrayShader] 当前着色器状态: isActive={}, isAnimating={}, animationProgress={}",
                isActive, isAnimating, animationProgress);
    }

    // ========== 世界灰色着色器激活 (Two专用) ==========

    public static void activateWorldGray(int entityId, boolean immediate) {
        // Unlike startYunsAnimation, this does not force a second init when one is in flight; it
        // only parks the request.
        if (!ensureInitialized()) {
            LOGGER.warn("[WorldGrayShader] 渲染器未初始化，将世界灰色着色器任务加入队列，实体ID: {}", entityId);
            pendingEntityId = entityId;
            pendingActivationTask = () -> activateWorldGray(entityId, immediate);
            return;
        }

        if (grayEffect == null) {
            LOGGER.error("[WorldGrayShader] 世界灰色着色器不可用");
            return;
        }

        // The owner is set before either path, so both the immediate and the delayed activation
        // report this entity.
        controllingEntityId = entityId;

        // When immediate is true the effect is applied now. Otherwise it waits
        // ACTIVATION_DELAY_MS, with the owner already recorded.
        if (immediate) {
            activateForEntity();
        } else {
            scheduleDelayedActivation();
        }
    }

    /**
     * 直接激活Yuns着色器
     */
    public static void activateYunsShaderForEntity(int entityId) {
        LOGGER.info("[WorldGrayShader] 直接激活Yuns着色器，实体ID: {}", entityId);

        // Applies the Yuns shader at once, skipping the 70-tick wait.
        if (!ensureInitialized()) {
            LOGGER.warn("[WorldGrayShader] 渲染器未初始化，队列任务");
            pendingEntityId = entityId;
            pendingActivationTask = () -> activateYunsShaderForEntity(entityId);
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ != null) {
            // Calls m_109086_ on the renderer before loading, the same step stopShader uses, so
            // any current effect is removed first.
            mc.f_91063_.m_109086_();
        }

        // 激活Yuns着色器
        activateYunsShader();

        // 标记为活跃状态
        controllingEntityId = entityId;
        isActive = true;
        isAnimating = true;
        currentShaderType = ShaderType.YUNS_MAIN;
        // Setting progress to the total keeps onClientTick's progress branch from running. This
        // effect therefore ends only through the duration timer or an explicit stop.
        animationProgress = TOTAL_ANIMATION_TICKS;
    }

    public static void scheduleDelayedActivation() {
        // An existing deadline is kept, so repeated calls do not push it back. For example, calls
        // at 0 ms and 2000 ms still fire at 6540 ms.
        if (scheduledActivationTime < 0) {
            scheduledActivationTime = System.currentTimeMillis() + ACTIVATION_DELAY_MS;
            LOGGER.info("[WorldGrayShader] 计划在 {} 毫秒后激活世界灰色着色器", ACTIVATION_DELAY_MS);
        }
    }

    public static void activateForEntity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ == null || mc.f_91073_ == null) {
            LOGGER.warn("[WorldGrayShader] 无法激活着色器，GameRenderer或Level为空");
            return;
        }

        // Any effect already marked active, including a Yuns one, blocks the gray effect until it
        // is stopped.
        if (isActive) {
            LOGGER.info("[WorldGrayShader] 着色器已激活，跳过重复激活");
            return;
        }

        try {
            mc.f_91063_.m_109086_();
            mc.f_91063_.m_109128_(GRAY_SHADER_LOCATION);

            isActive = true;
            isShaderLoaded = true;
            currentShaderType = ShaderType.WORLD_GRAY;
            scheduledActivationTime = -1;

            LOGGER.info("[WorldGrayShader] 世界灰色效果已激活，控制实体ID: {}", controllingEntityId);
        } catch (Exception e) {
            LOGGER.error("[WorldGrayShader] 激活世界灰色着色器失败: {}", e.getMessage());
            isActive = false;
            isShaderLoaded = false;
            controllingEntityId = -1;
            currentShaderType = ShaderType.NONE;
        }
    }


    public static void onClientTick() {
        // yunsShaderStartTime stays -1 until activateYunsShader succeeds, so the timer runs only
        // once the shader has actually been applied.
        if (currentShaderType == ShaderType.YUNS_MAIN && yunsShouldAutoStop && yunsShaderStartTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - yunsShaderStartTime;

            if (elapsed >= yunsShaderDuration) {
                LOGGER.info("[WorldGrayShader] Yuns着色器持续时间结束，自动停止");
                stopYunsAnimation();
                // Returning here skips the rest of this tick, including the delayed gray check,
                // which then runs on the next tick.
                return;
            }
        }

        // 动画进度更新
        if (isAnimating && animationProgress < TOTAL_ANIMATION_TICKS) {
            // Progress rises once per tick: at 70 the shader is queued, and at 300 the animation
            // stops.
            animationProgress++;

            // 记录进度
            if (animationProgress % 10 == 0) {
                LOGGER.debug("[WorldGrayShader] Yuns动画进度: {}/{} ({}%)",
                        animationProgress, TOTAL_ANIMATION_TICKS,
                        (animationProgress * 100 / TOTAL_ANIMATION_TICKS));
            }

            // Yuns着色器激活时间点（3.5秒）
            if (animationProgress == YUNS_ACTIVATION_TICK) {
                LOGGER.info("[WorldGrayShader] 达到Yuns着色器激活时间点: {} ticks ({}秒)",
                        YUNS_ACTIVATION_TICK, YUNS_ACTIVATION_TICK / 20.0);

                // The flag allows a single queued activation per animation; stopYunsAnimation and
                // stopShader clear it.
                if (!yunsActivationScheduled) {
                    LOGGER.info("[WorldGrayShader] 安排Yuns着色器异步激活");
                    scheduleYunsShaderActivation();
                    yunsActivationScheduled = true;
                }
            }

            // 动画结束
            if (animationProgress >= TOTAL_ANIMATION_TICKS) {
                LOGGER.info("[WorldGrayShader] Yuns动画结束");
                stopYunsAnimation();
            }
        }

        // 处理延迟激活
        if (scheduledActivationTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= scheduledActivationTime) {
                LOGGER.info("[WorldGrayShader] 执行Two着色器延迟激活 (6.54秒延迟)");
                // The deadline is cleared even when activateForEntity returns early because the
                // renderer or level is missing or an effect is active, so a missed gray activation
                // is not retried.
                activateForEntity();
                scheduledActivationTime = -1;
            }
        }
    }

    /**
     * 安排Yuns着色器异步激活
     */
    private static void scheduleYunsShaderActivation() {
        // The activation is queued through m_18707_ rather than run inside the tick handler, and
        // any exception it throws is logged.
        Minecraft.m_91087_().m_18707_(() -> {
            try {
                LOGGER.info("[WorldGrayShader] 开始异步激活Yuns着色器");
                activateYunsShader();
                LOGGER.info("[WorldGrayShader] Yuns着色器异步激活完成");
            } catch (Exception e) {
                LOGGER.error("[WorldGrayShader] Yuns着色器异步激活失败: {}", e.getMessage());
            }
        });
    }

    /**
     * 激活Yuns主着色器（内部方法）
     */
    private static void activateYunsShader() {
        // Never parks a request; if no chain is built, the activation is dropped.
        if (!ensureInitialized()) {
            LOGGER.error("[WorldGrayShader] 无法激活Yuns着色器，渲染器未初始化");
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ == null) {
            return;
        }

        if (isSwitchingShader.get()) {
            LOGGER.warn("[WorldGrayShader] 着色器切换中，跳过重复激活");
            return;
        }

        isSwitchingShader.set(true);
        try {
            mc.f_91063_.m_109086_();
            mc.f_91063_.m_109128_(YUNS_MAIN_SHADER_LOCATION);

            // The start stamp and the auto-stop flag arm the duration check at the top of
            // onClientTick.
            yunsShaderStartTime = System.currentTimeMillis();
            yunsShouldAutoStop = true;
            isActive = true;
            currentShaderType = ShaderType.YUNS_MAIN;

            LOGGER.info("[WorldGrayShader] Yuns着色器已激活，持续时间: {} 秒",
                    yunsShaderDuration / 1000);

        } catch (Exception e) {
            LOGGER.error("[WorldGrayShader] 激活Yuns着色器失败: {}", e.getMessage());
            currentShaderType = ShaderType.NONE;
            isActive = false;
            yunsShouldAutoStop = false;
        } finally {
            isSwitchingShader.set(false);
        }
    }

    public static void stopYunsAnimation() {
        // Returns without touching the renderer when no animation is running, so a gray effect on
        // its own is unaffected by this call.
        if (!isAnimating) return;

        LOGGER.info("[WorldGrayShader] 停止Yuns动画");

        Minecraft mc = Minecraft.m_91087_();
        try {
            // Before tick 70 no Yuns shader has been applied, so only the state is reset.
            if (mc.f_91063_ != null && currentShaderType == ShaderType.YUNS_MAIN) {
                mc.f_91063_.m_109086_();
            }
        } catch (Exception e) {
            LOGGER.error("[WorldGrayShader] 停止Yuns着色器时出错", e);
        }

        resetAllStates();
        isAnimating = false;

        // 重置激活标志
        yunsActivationScheduled = false;
    }

    /**
     * Unlike stopYunsAnimation, this clears the renderer effect whatever type is active, and it
     * also drops any pending gray deadline.
     */
    public static void stopShader() {
        LOGGER.info("[WorldGrayShader] 停止所有着色器，当前类型: {}", currentShaderType);
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (mc.f_91063_ != null) {
                mc.f_91063_.m_109086_();
            }
        } catch (Exception e) {
            LOGGER.error("[WorldGrayShader] 停止着色器时出错", e);
        }

        resetAllStates();
        isAnimating = false;
        scheduledActivationTime = -1;
        yunsActivationScheduled = false;
    }

    public static void deactivateForEntity(int entityId) {
        // Only the owning entity can stop the effect. With no owner, a call with -1 matches and
        // stops whatever is running.
        if (controllingEntityId == entityId) {
            LOGGER.info("[WorldGrayShader] 停用实体 {} 的着色器", entityId);
            stopShader();
        }
    }

    // ========== 重置方法 ==========

    private static void resetAllStates() {
        // Does not touch isAnimating or yunsActivationScheduled; callers clear those themselves
        // where needed.
        animationProgress = 0;
        isActive = false;
        controllingEntityId = -1;
        isSwitchingShader.set(false);
        scheduledActivationTime = -1;
        isShaderLoaded = false;
        currentShaderType = ShaderType.NONE;
        yunsShaderStartTime = -1;
        yunsShouldAutoStop = false;
    }

    public static void setYunsShaderDuration(long milliseconds) {
        // No range check is made: zero or a negative value makes the first tick after activation
        // stop the shader.
        yunsShaderDuration = milliseconds;
    }

    public static void setYunsShaderDurationSeconds(int seconds) {
        // Casting before multiplying keeps large inputs from overflowing int; 5 becomes 5000 ms.
        setYunsShaderDuration((long) seconds * 1000);
    }

    public static boolean canControlShader(int entityId) {
        // For example, with entity 42 in control, 42 returns true and 7 returns false. With no
        // owner, every id returns true.
        return controllingEntityId == -1 || controllingEntityId == entityId;
    }

    public static void cancelAllActivations() {
        scheduledActivationTime = -1;
        controllingEntityId = -1;
        yunsActivationScheduled = false;
        // stopShader finishes by unloading the effect and resetting all state.
        stopShader();
    }

    public static void onWindowResize(int width, int height) {
        // Each chain is resized in its own try block, so a failure on one still lets the other be
        // resized.
        if (grayEffect != null) {
            try {
                grayEffect.m_110025_(width, height);
            } catch (Exception e) {
                LOGGER.error("[WorldGrayShader] 调整世界灰色着色器大小失败", e);
            }
        }
        if (yunsMainEffect != null) {
            try {
                yunsMainEffect.m_110025_(width, height);
            } catch (Exception e) {
                LOGGER.error("[WorldGrayShader] 调整Yuns主着色器大小失败", e);
            }
        }
    }

    public static void cleanup() {
        // The renderer effect is stopped before the chains are closed.
        stopShader();

        try {
            if (yunsMainEffect != null) {
                yunsMainEffect.close();
                yunsMainEffect = null;
            }
        } catch (Exception e) {
            LOGGER.error("[WorldGrayShader] 清理Yuns主着色器失败", e);
        }

        try {
            if (grayEffect != null) {
                grayEffect.close();
                grayEffect = null;
            }
        } catch (Exception e) {
            LOGGER.error("[WorldGrayShader] 清理世界灰色着色器失败", e);
        }

        // Clearing both flags lets the next init call build the chains again, and the id counter
        // restarts at 1.
        isInitialized = false;
        initializationAttempted = false;
        animationInstanceCounter = 0;
        lastAnimationId = "";
        currentShaderType = ShaderType.NONE;
        LOGGER.info("[WorldGrayShader] 资源已清理");
    }

    public static void reinitialize() {
        LOGGER.info("[WorldGrayShader] 重新初始化着色器管理器");
        // Cleanup runs first, so init's queued lambda builds fresh chains instead of returning
        // early on isInitialized.
        cleanup();
        init();
    }

    public static void onClientSetup() {
        LOGGER.info("[WorldGrayShader] 客户端设置完成，开始初始化着色器管理器");
        register();
        // register has already called init, so this call returns at once unless that attempt was
        // abandoned because the Minecraft instance was null or the submission failed.
        init();
    }

    // ========== 工具方法 ==========

    public static boolean isShaderAvailable(ShaderType type) {
        // Reports whether each chain was built, not whether it is currently applied. NONE is
        // always false.
        switch (type) {
            case WORLD_GRAY: return grayEffect != null;
            case YUNS_MAIN: return yunsMainEffect != null;
            default: return false;
        }
    }

    public static String getAvailableShaders() {
        StringBuilder sb = new StringBuilder();
        sb.append("可用着色器: ");
        if (grayEffect != null) sb.append("WORLD_GRAY ");
        // With both chains built, the result is the prefix followed by "WORLD_GRAY YUNS_MAIN";
        // with neither, it is only the prefix.
        if (yunsMainEffect != null) sb.append("YUNS_MAIN");
        return sb.toString();
    }

    public static boolean isActive() { return isActive; }
    public static boolean isAnimating() { return isAnimating; }
    public static int getAnimationProgress() { return animationProgress; }
    public static int getControllingEntityId() { return controllingEntityId; }
    public static ShaderType getCurrentShaderType() { return currentShaderType; }
    public static boolean isInitialized() { return isInitialized; }

    public static String getTimingInfo() {
        // Formats 130 ticks as 6.50 s and 70 ticks as 3.50 s, while the gray delay actually used
        // is the 6540 ms constant.
        return String.format("Two着色器: %.2f秒 (%d ticks), Yuns着色器: %.2f秒 (%d ticks)",
                ACTIVATION_TICK / 20.0,
                ACTIVATION_TICK,
                YUNS_ACTIVATION_TICK / 20.0,
                YUNS_ACTIVATION_TICK);
    }
}
