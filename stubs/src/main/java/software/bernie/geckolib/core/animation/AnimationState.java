// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.AnimationState: the per-frame predicate argument.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean isMoving;
    private AnimationController<T> controller;

    /**
     * limbSwing and limbSwingAmount are dropped here; GeckoLib keeps them for getLimbSwing and
     * getLimbSwingAmount.
     */
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public AnimationController<T> getController() { return controller; }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }

    public boolean isMoving() { return isMoving; }

    // host internals
    public AnimationState<T> withController(AnimationController<T> controller) { this.controller = controller; return this; }
}
