// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.RawAnimation: a sequence of animation stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * A stage here only loops or plays once; GeckoLib stages also carry wait ticks.
     */
    public record Stage(String name, boolean loop) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String animName) { stages.add(new Stage(animName, true)); return this; }

    /** play once */
    public RawAnimation thenPlay(String animName) { stages.add(new Stage(animName, false)); return this; }

    // host internals
    public List<Stage> getStages() { return stages; }
    public List<String> getNames() { return stages.stream().map(Stage::name).toList(); }

    @Override public boolean equals(Object o) { return o instanceof RawAnimation r && r.stages.equals(stages); }
    @Override public int hashCode() { return stages.hashCode(); }
    @Override public String toString() { return String.join(",", getNames()); }
}
