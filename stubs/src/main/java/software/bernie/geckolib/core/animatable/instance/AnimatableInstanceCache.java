// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache: holds an animatable's controllers.
package software.bernie.geckolib.core.animatable.instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private Map<String, AnimationController<?>> controllers;

    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }

    // host internal: name -> controller, registered on first use (the animatable is fully built by then)
    public synchronized Map<String, AnimationController<?>> getControllers() {
        // Controllers are registered here on the first call and kept by name in this cache;
        // GeckoLib keeps them per id in an AnimatableManager.
        if (controllers == null) {
            List<AnimationController<?>> added = new ArrayList<>();
            animatable.registerControllers(new AnimatableManager.ControllerRegistrar(added));
            Map<String, AnimationController<?>> byName = new LinkedHashMap<>();
            for (AnimationController<?> c : added) byName.put(c.getName(), c);
            controllers = Collections.unmodifiableMap(byName);
        }
        return controllers;
    }
}
