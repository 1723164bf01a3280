// Stand-in host's launcher (no Minecraft counterpart): starts the host and runs console lines from stdin until EOF.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Host host = Host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            try {
                host.run(line);
            } catch (RuntimeException e) {
                Log.log("error in '%s': %s", line.trim(), e);
                e.printStackTrace();
            }
        }
        host.stop();
        System.out.flush();
        System.exit(0); // the mod's timers are non-daemon threads
    }
}
