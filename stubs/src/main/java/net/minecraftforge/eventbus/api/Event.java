// Stand-in for Forge 47's net.minecraftforge.eventbus.api.Event: base of all events, with cancellation.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Subclasses that may be cancelled override this. */
    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

}
