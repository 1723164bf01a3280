// Stand-in for GeckoLib 4's software.bernie.geckolib.model.GeoModel: names an animatable's assets; loads them from the classpath and runs its controllers.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    /**
     * These caches live for the whole process and are never cleared, so a changed asset is not
     * reread; GeckoLib rebuilds its cache on resource reload.
     */
    private static final Map<ResourceLocation, List<GeoBone>> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Map<String, Double>> ANIMATIONS = new ConcurrentHashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);

    // host internal: root bones of a geo file (cached once loaded)
    public List<GeoBone> getBakedModel(ResourceLocation id) { return MODELS.computeIfAbsent(id, GeoModel::bake); }

    // host internal: animation name -> animation_length in seconds (NaN when not given)
    public Map<String, Double> getAnimations(ResourceLocation id) { return ANIMATIONS.computeIfAbsent(id, GeoModel::readAnimations); }

    // host internal: runs every controller of the animatable once
    @SuppressWarnings("unchecked")
    public void handleAnimations(T animatable, AnimationState<T> state, String label) {
        ResourceLocation file = getAnimationResource(animatable);
        Map<String, Double> animations = getAnimations(file);
        // Running the controllers only chooses which animation each one plays; no keyframe ever
        // moves a bone here, whereas GeckoLib applies the bone transforms after this step.
        for (AnimationController<?> c : animatable.getAnimatableInstanceCache().getControllers().values())
            ((AnimationController<T>) c).process(state, animations, file, label);
    }

    private static JsonObject load(ResourceLocation id) {
        ResourceManager resources = new ResourceManager();
        if (!resources.exists(id)) throw new IllegalStateException("missing resource " + id);
        try (Reader r = new InputStreamReader(resources.open(id), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("unreadable resource " + id + ": " + e.getMessage(), e);
        }
    }

    private static Map<String, Double> readAnimations(ResourceLocation id) {
        JsonObject anims = load(id).getAsJsonObject("animations");
        if (anims == null) throw new IllegalStateException("no animations in " + id);
        Map<String, Double> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : anims.entrySet()) {
            // Only the length is read; all keyframes are ignored.
            JsonElement len = e.getValue().getAsJsonObject().get("animation_length");
            out.put(e.getKey(), len != null ? len.getAsDouble() : Double.NaN);
        }
        return out;
    }

    private static List<GeoBone> bake(ResourceLocation id) {
        JsonArray geos = load(id).getAsJsonArray("minecraft:geometry");
        if (geos == null || geos.isEmpty()) throw new IllegalStateException("no minecraft:geometry in " + id);
        JsonArray bones = geos.get(0).getAsJsonObject().getAsJsonArray("bones");
        Map<String, JsonObject> defs = new LinkedHashMap<>();
        if (bones != null) for (JsonElement b : bones) defs.put(b.getAsJsonObject().get("name").getAsString(), b.getAsJsonObject());
        Map<String, GeoBone> built = new LinkedHashMap<>();
        List<GeoBone> roots = new ArrayList<>();
        for (String name : defs.keySet()) bone(id, name, defs, built, roots);
        return roots;
    }

    private static GeoBone bone(ResourceLocation id, String name, Map<String, JsonObject> defs, Map<String, GeoBone> built, List<GeoBone> roots) {
        GeoBone done = built.get(name);
        if (done != null) return done;
        JsonObject def = defs.get(name);
        String parentName = def.has("parent") ? def.get("parent").getAsString() : null;
        if (parentName != null && !defs.containsKey(parentName))
            throw new IllegalStateException("bone " + name + " has unknown parent " + parentName + " in " + id);
        GeoBone bone = new GeoBone(parentName == null ? null : bone(id, parentName, defs, built, roots), name);
        if (def.has("cubes"))
            for (JsonElement c : def.getAsJsonArray("cubes")) {
                // Only origin and size are read, while pivot, rotation, uv and inflate, which
                // GeckoLib applies, are ignored.
                JsonArray o = c.getAsJsonObject().getAsJsonArray("origin"), s = c.getAsJsonObject().getAsJsonArray("size");
                bone.getCubes().add(new float[] {o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat(),
                        s.get(0).getAsFloat(), s.get(1).getAsFloat(), s.get(2).getAsFloat()});
            }
        built.put(name, bone);
        if (parentName == null) roots.add(bone);
        return bone;
    }
}
