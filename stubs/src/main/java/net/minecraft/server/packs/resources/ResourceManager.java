// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager: assets/<ns>/<path> on the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private static String path(ResourceLocation id) { return "assets/" + id.getNamespace() + "/" + id.getPath(); }

    public boolean exists(ResourceLocation id) { return ResourceManager.class.getClassLoader().getResource(path(id)) != null; }

    /** Opens the resource; a missing one is a FileNotFoundException. */
    public InputStream open(ResourceLocation id) throws IOException {
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path(id));
        if (in == null) throw new FileNotFoundException(path(id));
        return in;
    }
}
