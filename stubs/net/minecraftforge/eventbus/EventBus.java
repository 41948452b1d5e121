// Stand-in for Forge's EventBus: @SubscribeEvent methods of instances and classes, and lambda listeners, run by event type and priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final class Listener {
        final Class<?> type; // null: the type is learnt from the lambda on first call
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> call;
        Class<?> generic; // for a GenericEvent listener: the type argument it was declared with
        final java.util.Set<Class<?>> rejected = java.util.concurrent.ConcurrentHashMap.newKeySet(); // event classes a lambda refused

        Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            }
            m.setAccessible(true);
            Object owner = isClass ? null : target;
            Listener listener = new Listener(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), event -> {
                try {
                    m.invoke(owner, event);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw sneaky(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            java.lang.reflect.Type param = m.getGenericParameterTypes()[0];
            if (param instanceof java.lang.reflect.ParameterizedType && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                listener.generic = rawOf(((java.lang.reflect.ParameterizedType) param).getActualTypeArguments()[0]);
            }
            add(listener);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge resolves the lambda's event type when it is added; here the type stays null and is
        // learnt per event class in post by a failed cast.
        add(new Listener(null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCanceled, (Consumer<Event>) consumer));
    }

    private synchronized void add(Listener l) {
        listeners.add(l);
        listeners.sort(Comparator.comparing(x -> x.priority));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> copy;
        synchronized (this) { copy = new ArrayList<>(listeners); }
        for (Listener l : copy) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.generic != null && event instanceof GenericEvent && rawOf(((GenericEvent<?>) event).getGenericType()) != l.generic) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                l.call.accept(event);
                continue;
            }
            if (l.rejected.contains(event.getClass())) continue;
            try {
                l.call.accept(event);
            } catch (ClassCastException e) {
                // A lambda listener of another event type: its cast fails before its body runs.
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) throw e;
                l.rejected.add(event.getClass());
            }
        }
        return event.isCanceled();
    }

    private static Class<?> rawOf(java.lang.reflect.Type t) {
        if (t instanceof java.lang.reflect.ParameterizedType) return rawOf(((java.lang.reflect.ParameterizedType) t).getRawType());
        return t instanceof Class ? (Class<?>) t : Object.class;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
