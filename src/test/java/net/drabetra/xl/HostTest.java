package net.drabetra.xl;

import host.Host;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.util.List;

/** Each test gets a fresh world in the stand-in host, with the mod loaded as the launcher loads it. */
public abstract class HostTest {
    protected Host host;

    @BeforeEach
    void startHost() {
        host = Host.start();
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    protected ServerLevel level() {
        return host.server().overworld();
    }

    protected ServerPlayer player() {
        return host.player("Steve", 0, 64, 0);
    }

    /** Runs a console command, failing the test when it fails. */
    protected void run(String command) {
        if (host.run(command) <= 0) throw new AssertionError("command failed: " + command);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Entity> List<T> all(Class<T> type) {
        return host.call(() -> level().getAllEntitiesList().stream().filter(type::isInstance).map(e -> (T) e).toList());
    }

    protected <T extends Entity> T one(Class<T> type) {
        List<T> found = all(type);
        if (found.size() != 1) throw new AssertionError("expected one " + type.getSimpleName() + ", found " + found.size());
        return found.get(0);
    }
}
