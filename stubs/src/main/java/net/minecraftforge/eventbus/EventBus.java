// Stand-in for Forge 47's net.minecraftforge.eventbus.EventBus: a plain synchronous event bus.
package net.minecraftforge.eventbus;

import host.Log;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** type == null: untyped consumer, called with every event, a mismatched call is skipped. */
    private record Listener(Object owner, Class<?> type, Consumer<Event> call, String name, Set<Class<?>> rejected) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }

    /** Public methods of a class whose declaration anywhere up the hierarchy carries @SubscribeEvent. */
    private static final ClassValue<List<Method>> HANDLERS = new ClassValue<>() {
        @Override
        protected List<Method> computeValue(Class<?> cls) {
            Set<String> marked = new HashSet<>();
            for (Class<?> c = cls; c != null; c = c.getSuperclass())
                for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(SubscribeEvent.class)) marked.add(sig(m));
            return Arrays.stream(cls.getMethods()).filter(m -> marked.contains(sig(m))).toList();
        }
    };

    private static String sig(Method m) { return m.getName() + Arrays.toString(m.getParameterTypes()); }

    @Override
    public synchronized void register(Object target) {
        if (listeners.stream().anyMatch(l -> l.owner == target)) return;
        boolean statics = target instanceof Class;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : HANDLERS.get(cls)) {
            if (Modifier.isStatic(m.getModifiers()) != statics) continue;
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 1 || !Event.class.isAssignableFrom(p[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            Object recv = statics ? null : target;
            m.trySetAccessible();
            add(new Listener(target, p[0], e -> invoke(m, recv, e), cls.getSimpleName() + "." + m.getName(), null));
        }
    }

    private static void invoke(Method m, Object recv, Event e) {
        try {
            m.invoke(recv, e);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException r ? r : new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void add(Listener l) { listeners.add(l); }

    /** Host internal: whether register(target) is in force. */
    public boolean isRegistered(Object target) { return listeners.stream().anyMatch(l -> l.owner == target); }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> listener) {
        add(new Listener(listener, null, e -> listener.accept((T) e),
                listener.getClass().getName(), ConcurrentHashMap.newKeySet()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        add(new Listener(listener, type, e -> listener.accept((T) e),
                listener.getClass().getName(), null));
    }

    /**
     * Listeners run in the order they were added, with no priorities or cancellation; Forge's post
     * also returns whether the event was cancelled, and this one returns nothing.
     */
    @Override
    public void post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null ? !l.type.isInstance(event) : l.rejected.contains(event.getClass())) continue;
            try {
                l.call.accept(event);
            } catch (ClassCastException ex) {
                if (l.type == null && castAtCall(ex, l.name)) l.rejected.add(event.getClass());
                else failed(l, event, ex);
            } catch (RuntimeException | Error ex) {
                failed(l, event, ex);
            }
        }
    }

    /**
     * True when the cast failed in the consumer's bridge right below our call, not inside its body:
     * lambda frames are hidden; an anonymous class shows its bridge accept(Object) frame.
     */
    private static boolean castAtCall(ClassCastException ex, String listenerClass) {
        List<StackTraceElement> st = Arrays.stream(ex.getStackTrace()).filter(f -> !f.getClassName().contains("$$Lambda")).toList();
        int i = !st.isEmpty() && st.get(0).getClassName().equals(listenerClass) && st.get(0).getMethodName().equals("accept") ? 1 : 0;
        return st.size() > i && st.get(i).getClassName().equals(EventBus.class.getName());
    }

    private void failed(Listener l, Event event, Throwable ex) {
        Log.log("error: %s listener %s failed on %s: %s", name, l.name, event.getClass().getSimpleName(), ex);
        ex.printStackTrace();
    }

    @Override
    public String toString() { return name; }
}
