// Stand-in for Minecraft 1.20.1's host log (no real counterpart): prints "[host] ..." lines and keeps the recent ones.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Log {
    private static final int KEEP = 20000;
    private static final List<String> LINES = new ArrayList<>();
    private static int total; // lines ever logged; marks count from here

    private Log() {}

    public static void log(String fmt, Object... args) {
        String text = args.length == 0 ? fmt : String.format(fmt, args);
        synchronized (LINES) {
            LINES.add(text);
            total++;
            if (LINES.size() > KEEP) LINES.subList(0, LINES.size() - KEEP).clear();
            System.out.println("[host] " + text);
        }
    }

    public static List<String> lines() {
        synchronized (LINES) { return new ArrayList<>(LINES); }
    }

    public static int mark() {
        synchronized (LINES) { return total; }
    }

    /** Lines logged after {@code mark} (as far as they are still kept). */
    public static List<String> since(int mark) {
        synchronized (LINES) {
            int skip = Math.max(0, LINES.size() - (total - mark));
            return new ArrayList<>(LINES.subList(Math.min(skip, LINES.size()), LINES.size()));
        }
    }
}
