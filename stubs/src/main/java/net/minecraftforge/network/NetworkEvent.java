// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent: holds the packet handling Context.
package net.minecraftforge.network;

import host.Log;
import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    /** Handed to message handlers; the stand-in calls handlers on the receiving side's main thread. */
    public static class Context {
        private final NetworkDirection direction;
        private boolean packetHandled;

        public Context(NetworkDirection direction) { this.direction = direction; }


        /** Runs the work now: the handler already runs on the main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                Log.log("error: packet work failed: %s", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

    }
}
