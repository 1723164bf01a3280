// Stand-in for Forge 47's net.minecraftforge.fml.util.thread.SidedThreadGroups: thread groups of the logical sides.
package net.minecraftforge.fml.util.thread;

public final class SidedThreadGroups {
    public static final ThreadGroup SERVER = new ThreadGroup("SERVER");
    public static final ThreadGroup CLIENT = new ThreadGroup("CLIENT");

    private SidedThreadGroups() { }
}
