// Stand-in for GeckoLib 4's software.bernie.geckolib.core.object.PlayState: predicate result.
package software.bernie.geckolib.core.object;

public enum PlayState { CONTINUE, STOP }
