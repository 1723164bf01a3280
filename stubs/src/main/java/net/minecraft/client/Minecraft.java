// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: the client singleton; runs client ticks on its own thread, renders entities and the GUI.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import host.Log;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;

public class Minecraft {
    private static volatile Minecraft instance;

    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** level */
    public ClientLevel f_91073_;
    /** player (set by the client level when the local player's copy appears) */
    public LocalPlayer f_91074_;

    private final MinecraftServer server;
    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final TextureManager textures = new TextureManager();
    private final ResourceManager resources = new ResourceManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Set<String> reported = new HashSet<>(); // render errors are logged once per client
    /**
     * Every render type gets a consumer that discards its vertices, so entity renderers run but
     * nothing is drawn, unlike vanilla's buffers.
     */
    private final MultiBufferSource buffers = type -> (x, y, z, r, g, b, a) -> { }; // nothing is drawn
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(SidedThreadGroups.CLIENT, r, "Render thread");
        t.setDaemon(true);
        return t;
    });

    private Minecraft(MinecraftServer server) {
        this.server = server;
        this.f_91063_ = new GameRenderer(this);
        this.f_91073_ = new ClientLevel(this);
    }

    // host internal: a new client for this server (replaces the previous one)
    public static Minecraft start(MinecraftServer server) {
        if (instance != null) instance.stop();
        instance = new Minecraft(server);
        Log.log("client started");
        return instance;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return instance; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textures; }
    /** getResourceManager */
    public ResourceManager m_91098_() { return resources; }
    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainTarget; }
    /** getWindow */
    public com.mojang.blaze3d.platform.Window m_91268_() { return window; }

    /** submit: queued for the client thread, run at the start of the next client tick */
    public CompletableFuture<Void> m_18707_(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException e) {
                Log.log("client task failed: %s", e);
                done.completeExceptionally(e);
            }
        });
        return done;
    }

    // host internal
    public MinecraftServer server() { return server; }

    /** One client tick on the client thread: tasks, ClientTickEvent START, level sync, END, then a rendered frame. */
    public void tickClient() {
        call(() -> {
            // Only the tasks queued when the tick starts are run, and a task submitted by one of
            // them waits for the next tick; vanilla's event loop keeps polling until its queue is
            // empty.
            for (int n = tasks.size(); n > 0 && !tasks.isEmpty(); n--) tasks.poll().run();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            // Client state is copied straight from the server's overworld on each tick instead of
            // arriving in network packets.
            f_91073_.syncFrom(server.overworld());
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            renderFrame();
            return null;
        });
    }

    private void renderFrame() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(textures, resources);
        for (Entity e : f_91073_.getAllEntitiesList()) {
            EntityType<?> type = e.m_6095_();
            try {
                @SuppressWarnings("unchecked")
                EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.computeIfAbsent(type, t -> {
                    EntityRendererProvider<?> provider = EntityRenderers.get(t);
                    return provider == null ? null : provider.create(context);
                });
                if (renderer == null) reportOnce("no renderer for " + type);
                else renderer.m_7392_(e, e.m_146908_(), 0f, new PoseStack(), buffers, 0xF000F0);
            } catch (RuntimeException ex) {
                // A renderer error is logged once and rendering goes on, whereas vanilla turns an
                // entity render exception into a crash report.
                reportOnce("render error " + type + ": " + ex.getMessage());
            }
        }
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        for (String blit : gui.blits()) Log.log("gui %s", blit);
    }

    private void reportOnce(String error) {
        if (reported.add(error)) Log.log("%s", error);
    }

    // host internal: runs the task on the client thread (at once if already on it) and waits; rethrows its exceptions
    public <T> T call(Callable<T> task) {
        try {
            if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.CLIENT) return task.call();
            return thread.submit(task).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // host internal: ends the client thread
    public void stop() {
        thread.shutdown();
        if (instance == this) instance = null;
        Log.log("client stopped");
    }
}
