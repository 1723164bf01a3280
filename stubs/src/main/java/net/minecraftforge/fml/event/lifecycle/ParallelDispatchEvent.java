// Stand-in for Forge 47's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: setup event with deferred main-thread work.
package net.minecraftforge.fml.event.lifecycle;

import host.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> queue = new ArrayList<>();

    /** Queues work that the loader runs after every listener has seen the event. */
    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        queue.add(() -> {
            try {
                work.run();
                f.complete(null);
            } catch (RuntimeException e) {
                f.completeExceptionally(e);
                throw e;
            }
        });
        return f;
    }

    /** Host internal: runs the queued work in order; returns how many were queued; failures are logged. */
    public synchronized int runQueued() {
        List<Runnable> work = new ArrayList<>(queue);
        queue.clear();
        for (Runnable r : work) {
            try {
                r.run();
            } catch (RuntimeException e) {
                Log.log("error: %s queued work failed: %s", getClass().getSimpleName(), e);
            }
        }
        return work.size();
    }
}
