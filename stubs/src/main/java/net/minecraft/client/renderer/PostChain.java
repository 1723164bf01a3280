// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.PostChain: parses a post-effect JSON and checks its programs exist.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final ResourceLocation id;
    private final List<String> passes = new ArrayList<>();
    private int width, height;
    private boolean closed;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget target, ResourceLocation id)
            throws IOException, JsonSyntaxException {
        this.id = id;
        this.width = target.width;
        this.height = target.height;
        try {
            parse(resources, id);
        } catch (IllegalStateException | IllegalArgumentException | ClassCastException | NullPointerException | UnsupportedOperationException e) {
            throw new JsonSyntaxException(id + ": malformed post chain (" + e + ")", e); // wrong JSON shapes
        }
    }

    private void parse(ResourceManager resources, ResourceLocation id) throws IOException {
        JsonObject json;
        try (Reader in = new InputStreamReader(resources.open(id), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(in);
            if (!root.isJsonObject()) throw new JsonSyntaxException(id + " is not a JSON object");
            json = root.getAsJsonObject();
        }
        Set<String> targets = new HashSet<>(List.of("minecraft:main"));
        if (json.has("targets"))
            for (JsonElement t : json.getAsJsonArray("targets"))
                targets.add(t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString());
        JsonArray list = json.getAsJsonArray("passes");
        if (list == null) throw new JsonSyntaxException(id + ": missing passes");
        for (JsonElement e : list) {
            JsonObject pass = e.getAsJsonObject();
            String name = pass.get("name").getAsString();
            for (String key : new String[] {"intarget", "outtarget"}) {
                String t = pass.has(key) ? pass.get(key).getAsString() : null;
                if (t == null || !targets.contains(t)) throw new JsonSyntaxException(id + ": pass " + name + " has unknown " + key + " " + t);
            }
            ResourceLocation program = new ResourceLocation(name); // a bare name is a minecraft program, as in vanilla
            ResourceLocation file = new ResourceLocation(program.getNamespace(), "shaders/program/" + program.getPath() + ".json");
            // Only the presence of the program JSON is checked, whereas vanilla also builds the
            // pass programs and their render targets.
            if (!resources.exists(file)) throw new FileNotFoundException(id + ": missing program " + file);
            passes.add(name);
        }
    }

    /** resize */
    public void m_110025_(int width, int height) { this.width = width; this.height = height; }

    /**
     * Only marks the chain closed, whereas vanilla also frees its targets and pass programs.
     */
    @Override public void close() { closed = true; }

    public String getName() { return id.toString(); }

    // host internals
    public List<String> passes() { return passes; }
}
