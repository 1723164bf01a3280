// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer: integrated server with one level and a server thread.
package net.minecraft.server;

import com.lowdragmc.photon.command.FxCommands;
import host.Log;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;

public class MinecraftServer implements Executor {
    private static volatile MinecraftServer current;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(SidedThreadGroups.SERVER, r, "Server thread"));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final boolean withClient;
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private volatile ServerPlayer localPlayer;

    public MinecraftServer(boolean withClient) {
        this.withClient = withClient;
        current = this;
        FxCommands.register(commands.m_82094_()); // the Photon stand-in's server commands
        overworld = new ServerLevel(this);
        Log.log("server started%s", withClient ? " (integrated, with client)" : "");
    }

    public static MinecraftServer get() { return current; }

    public ServerLevel overworld() { return overworld; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** createCommandSourceStack: the server console, at the world origin on the ground, permission 4 */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, overworld, null, new Vec3(0.5, 64, 0.5), 4, false);
    }

    /** Queues the task for the server thread; it runs at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** One server tick on the server thread: queued tasks, ServerTickEvent START, level tick, ServerTickEvent END. */
    public void tickOnce() {
        call(() -> {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            overworld.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            return null;
        });
    }

    /** Runs the callable on the server thread (at once if already on it) and waits; its exceptions are rethrown. */
    public <T> T call(Callable<T> task) {
        try {
            if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER) return task.call();
            return thread.submit(task).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Joins a player at x y z; the first one is the local client's player. */
    public ServerPlayer addPlayer(String name, double x, double y, double z) {
        return call(() -> {
            ServerPlayer player = new ServerPlayer(this, overworld, name);
            player.m_6034_(x, y, z);
            if (localPlayer == null && withClient) localPlayer = player;
            playerList.add(player);
            Log.log("player %s joined%s", name, player == localPlayer ? " (local)" : "");
            overworld.m_7967_(player);
            return player;
        });
    }

    public boolean isLocal(ServerPlayer player) { return player != null && player == localPlayer; }
    public ServerPlayer getLocalPlayer() { return localPlayer; }

    /** Stops the server thread (after the task in progress). */
    public void stop() {
        thread.shutdown();
        try { thread.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (current == this) current = null;
        Log.log("server stopped");
    }
}
