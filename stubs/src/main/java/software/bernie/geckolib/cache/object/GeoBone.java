// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.object.GeoBone: a model bone with its cubes and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final GeoBone parent;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<float[]> cubes = new ArrayList<>(); // origin xyz + size xyz, in model pixels

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) parent.children.add(this);
    }

    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }
    public List<float[]> getCubes() { return cubes; }
}
