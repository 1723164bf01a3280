// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.AnimatableManager: only its controller registrar.
package software.bernie.geckolib.core.animation;

import java.util.List;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Only the registrar here; GeckoLib's manager also holds the controllers.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers;

        public ControllerRegistrar(List<AnimationController<?>> controllers) { this.controllers = controllers; }

        public ControllerRegistrar add(AnimationController<?>... added) {
            controllers.addAll(List.of(added));
            return this;
        }
    }
}
