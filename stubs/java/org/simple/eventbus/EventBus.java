// Stand-in for AndroidEventBus (org.simple.eventbus), not served by any Maven repository: a working
// tag-based bus. register scans the subscriber's @Subscriber methods (one parameter, any visibility,
// superclasses included); post(event, tag) delivers to every registered method whose tag matches and whose
// parameter accepts the event, on the main thread (directly when posted there, else through a main Handler).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one list of subscriptions, one per annotated method, guarded by the bus's own lock; post
 * copies the matches under that lock and invokes them outside it. Delivery skips any subscriber
 * that was unregistered before it, and a failing handler is logged instead of rethrown. A second
 * register of the same object adds nothing, and a null tag matches no subscriber.
 */
public class EventBus {
    static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();

    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> type;

        Subscription(Object target, Method method, String tag, Class<?> type) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.type = type;
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) return;
        for (Class<?> c = subscriber.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length != 1) continue;
                m.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, m, s.tag(), box(m.getParameterTypes()[0])));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).target == subscriber) subscriptions.remove(i);
        }
    }

    public void post(final Object event, final String tag) {
        if (event == null) return;
        final List<Subscription> matches = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.type.isInstance(event)) matches.add(s);
            }
        }
        if (matches.isEmpty()) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(matches, event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(matches, event);
                }
            });
        }
    }

    private void deliver(List<Subscription> matches, Object event) {
        for (Subscription s : matches) {
            synchronized (this) {
                if (!subscriptions.contains(s)) continue; // unregistered meanwhile
            }
            try {
                s.method.invoke(s.target, event);
            } catch (Exception e) {
                Log.e("EventBus", "delivery to " + s.method + " failed", e);
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) return true;
        }
        return false;
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.") || n.startsWith("androidx.");
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }
}
