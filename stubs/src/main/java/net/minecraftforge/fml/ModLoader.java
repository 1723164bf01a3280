// Stand-in for Forge 47's net.minecraftforge.fml.ModLoader: host loader that finds, constructs and sets up the @Mod classes.
package net.minecraftforge.fml;

import host.Log;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Finds mods by searching the bytes of every class on the classpath and constructs them one at a
 * time on the calling thread, whereas Forge reads each mod file's metadata and its annotation scan
 * data.
 */
public final class ModLoader {
    /** Byte pattern every class using @Mod or @Mod.EventBusSubscriber has in its constant pool. */
    private static final byte[] MARKER = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.ISO_8859_1);
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    private static Dist dist;

    private ModLoader() { }


    public static synchronized Dist dist() { return dist; }

    /** Host internal: a loaded mod's event bus / instance by id. */
    public static synchronized IEventBus modBus(String id) { return BUSES.get(id); }

    public static synchronized Object mod(String id) { return MODS.get(id); }

    /** Loads every mod on the classpath once per JVM; later calls do nothing. */
    public static synchronized void load(boolean client) {
        if (dist != null) return;
        dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ClassLoader cl = Optional.ofNullable(Thread.currentThread().getContextClassLoader()).orElse(ModLoader.class.getClassLoader());
        List<Class<?>> found = scan(cl);
        List<Class<?>> mods = found.stream().filter(c -> c.isAnnotationPresent(Mod.class)).toList();
        if (mods.isEmpty()) Log.log("error: no @Mod class found on the classpath");
        for (Class<?> mc : mods) {
            String id = mc.getAnnotation(Mod.class).value();
            IEventBus bus = new EventBus("MOD " + id);
            BUSES.put(id, bus);
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
            Log.log("constructing mod %s (%s)", id, mc.getName());
            try {
                var ctor = mc.getDeclaredConstructor();
                ctor.setAccessible(true);
                MODS.put(id, ctor.newInstance());
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                Log.log("error: mod %s failed to construct: %s", id, cause);
                throw new IllegalStateException("mod " + id + " failed to construct", cause);
            }
            for (Class<?> sc : found) {
                Mod.EventBusSubscriber s = sc.getAnnotation(Mod.EventBusSubscriber.class);
                if (s == null || !owner(s, sc, mods).equals(id)) continue;
                if (!Arrays.asList(s.value()).contains(dist)) {
                    Log.log("subscriber %s skipped (not on %s)", sc.getSimpleName(), dist);
                    continue;
                }
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(sc);
                Log.log("subscriber %s on %s", sc.getSimpleName(), s.bus());
            }
        }
        // RegisterEvent fires only for the few registries that ForgeRegistries.all() lists, far
        // fewer than the registries Forge fires it for.
        for (IForgeRegistry<?> r : ForgeRegistries.all()) {
            int before = r.getKeys().size();
            postAll(new RegisterEvent(r));
            int after = r.getKeys().size();
            Log.log("registry %s: %d entries (%d from mods)", r.getName(), after, after - before);
        }
        EntityAttributeCreationEvent attributes = postAll(new EntityAttributeCreationEvent());
        Log.log("EntityAttributeCreationEvent: attributes for %d types", attributes.count());
        // Each bus receives the setup event in turn on this thread, and queued work runs right
        // afterwards, whereas Forge dispatches these events to mods in parallel.
        setup(new FMLCommonSetupEvent());
        if (client) {
            setup(new FMLClientSetupEvent());
            EntityRenderersEvent.RegisterRenderers renderers = postAll(new EntityRenderersEvent.RegisterRenderers());
            Log.log("EntityRenderersEvent.RegisterRenderers: %d renderers", renderers.count());
        }
        MODS.keySet().forEach(id -> Log.log("loaded mod %s", id));
    }

    private static void setup(ParallelDispatchEvent event) {
        postAll(event);
        Log.log("%s: %d queued tasks", event.getClass().getSimpleName(), event.runQueued());
    }

    private static <E extends Event> E postAll(E event) {
        BUSES.values().forEach(b -> b.post(event));
        return event;
    }

    /** The subscriber's mod: its modid, or else the mod whose package holds it, or else the first mod. */
    private static String owner(Mod.EventBusSubscriber s, Class<?> sc, List<Class<?>> mods) {
        if (!s.modid().isEmpty()) return s.modid();
        return mods.stream().filter(m -> sc.getName().startsWith(m.getPackageName() + ".")).findFirst()
                .orElse(mods.get(0)).getAnnotation(Mod.class).value();
    }

    /** Classes carrying @Mod or @Mod.EventBusSubscriber in the classpath's directories and jars, by name. */
    private static List<Class<?>> scan(ClassLoader cl) {
        Set<String> names = new TreeSet<>();
        try {
            for (URL u : Collections.list(cl.getResources("")))
                if ("file".equals(u.getProtocol())) {
                    Path root = Path.of(u.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                            if (marked(Files.readAllBytes(p))) names.add(root.relativize(p).toString().replace(File.separatorChar, '/'));
                    }
                }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.endsWith(".jar") || !new File(entry).isFile()) continue;
                try (JarFile jar = new JarFile(entry)) {
                    for (JarEntry e : Collections.list(jar.entries()))
                        if (e.getName().endsWith(".class"))
                            try (InputStream in = jar.getInputStream(e)) {
                                if (marked(in.readAllBytes())) names.add(e.getName());
                            }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            String cn = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            try {
                Class<?> c = Class.forName(cn, false, cl);
                if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) out.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                Log.log("error: scan could not load %s: %s", cn, e);
            }
        }
        return out;
    }

    private static boolean marked(byte[] data) {
        outer:
        for (int i = 0; i <= data.length - MARKER.length; i++) {
            for (int j = 0; j < MARKER.length; j++) if (data[i + j] != MARKER[j]) continue outer;
            return true;
        }
        return false;
    }
}
