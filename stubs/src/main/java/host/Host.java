// Stand-in host (no Minecraft counterpart): starts the mod, an integrated server and its client, and drives them.
package host;

import java.util.concurrent.Callable;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

public final class Host {
    private static boolean modLoaded;
    private final MinecraftServer server;

    private Host(MinecraftServer server) { this.server = server; }

    /** Starts a new server and client, loading the mod (once per JVM) once the client exists. */
    public static synchronized Host start() {
        MinecraftServer server = new MinecraftServer(true);
        Minecraft.start(server);
        if (!modLoaded) { ModLoader.load(true); modLoaded = true; } // as the real client: Minecraft exists during client setup
        return new Host(server);
    }

    public MinecraftServer server() { return server; }

    /** n game ticks: a server tick, then a client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickOnce();
            Minecraft.getInstance().tickClient();
        }
    }

    /** A console line: "tick n" runs the clock, anything else is a server command (console source). */
    public int run(String line) {
        String cmd = line.trim();
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        if (cmd.matches("tick(\\s+\\d+)?")) {
            int n = cmd.length() > 4 ? Integer.parseInt(cmd.substring(4).trim()) : 1;
            tick(n);
            return n;
        }
        String command = cmd;
        return server.call(() -> server.m_129892_().m_230957_(server.m_129893_(), command));
    }

    public ServerPlayer player(String name, double x, double y, double z) { return server.addPlayer(name, x, y, z); }

    public <T> T call(Callable<T> task) { return server.call(task); }

    /** Stops this host's client (if still the current one) and server. */
    public void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.server() == server) mc.stop();
        server.stop();
    }
}
