// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animatable.GeoAnimatable: an object with animation controllers.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** the animation clock, in ticks */
    double getTick(Object animatable);
}
