// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.AnimationController: runs its predicate each frame and tracks the chosen animation.
package software.bernie.geckolib.core.animation;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;   // playing; null when stopped
    private RawAnimation requested; // set by the predicate during this frame
    private boolean reset, finished;
    private double startTick;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public void setAnimation(RawAnimation animation) { requested = animation; }

    /** restart the current animation (takes effect the next time one is set) */
    public void forceAnimationReset() { reset = true; }

    // host internals
    public String getName() { return name; }

    /** One frame: runs the predicate; lengths = animation name -> seconds (NaN unknown) from the file. */
    public void process(AnimationState<T> state, Map<String, Double> lengths, ResourceLocation file, String label) {
        requested = null;
        PlayState result = handler.handle(state.withController(this));
        double now = animatable.getTick(animatable);
        if (result == PlayState.STOP || (requested != null && requested.getStages().isEmpty())) {
            if (current != null) host.Log.log("animation %s %s stopped", label, name);
            current = null;
            return;
        }
        if (requested != null && (current == null || reset || !requested.equals(current))) {
            for (String n : requested.getNames())
                if (!lengths.containsKey(n))
                    throw new IllegalStateException("missing animation " + n + " in " + file + " (" + label + " controller " + name + ")");
            current = requested;
            reset = finished = false;
            startTick = now;
            host.Log.log("animation %s %s -> %s", label, name, current);
        } else if (current != null && !finished && current.getStages().stream().noneMatch(RawAnimation.Stage::loop)) {
            double total = 0;
            for (String n : current.getNames()) total += lengths.get(n);
            if (now - startTick >= total * 20) { // NaN (unknown length) never finishes
                finished = true;
                host.Log.log("animation %s %s finished %s", label, name, current);
            }
        }
    }
}
