// Replacement for AndroidEventBus (org.simple.eventbus.EventBus): post(event, tag) calls, on the
// main thread, every @Subscriber method of the registered objects whose tag is the posted tag and
// whose single parameter accepts the event (a primitive int parameter takes an Integer, and so on).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the matching subscribers under the lock, then delivers to them on the main thread,
 * directly when post is called there and otherwise through a Handler. Unlike AndroidEventBus,
 * which chooses the delivery thread from each subscriber's mode (the main thread only by default),
 * this stub always delivers on the main thread, because its Subscriber annotation carries no mode.
 */
public class EventBus {

    private static final String TAG = "EventBus";
    private static final EventBus DEFAULT = new EventBus();

    private static final Map<Class<?>, Class<?>> BOXED = new HashMap<>();

    static {
        BOXED.put(int.class, Integer.class);
        BOXED.put(long.class, Long.class);
        BOXED.put(float.class, Float.class);
        BOXED.put(double.class, Double.class);
        BOXED.put(boolean.class, Boolean.class);
        BOXED.put(byte.class, Byte.class);
        BOXED.put(short.class, Short.class);
        BOXED.put(char.class, Character.class);
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final String tag;
        final Class<?> eventType;

        Subscription(Object subscriber, Method method, String tag, Class<?> eventType) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.eventType = eventType;
        }
    }

    private final List<Subscription> mSubscriptions = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registers the object's @Subscriber methods (those of its class and superclasses). An object
     * already registered is not added twice.
     */
    public void register(Object subscriber) {
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null) {
                        continue;
                    }
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length != 1) {
                        Log.w(TAG, "skipping " + method + ": a subscriber takes one parameter");
                        continue;
                    }
                    method.setAccessible(true);
                    Class<?> eventType = BOXED.containsKey(params[0]) ? BOXED.get(params[0]) : params[0];
                    mSubscriptions.add(new Subscription(subscriber, method, annotation.tag(), eventType));
                }
            }
        }
    }

    /**
     * Removes all the object's subscriptions; unknown objects are ignored.
     */
    public void unregister(Object subscriber) {
        synchronized (mSubscriptions) {
            for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
                if (mSubscriptions.get(i).subscriber == subscriber) {
                    mSubscriptions.remove(i);
                }
            }
        }
    }

    /**
     * Delivers the event to the matching subscribers on the main thread: at once when called there,
     * otherwise posted to it. A subscriber unregistered before the delivery runs is skipped.
     */
    public void post(final Object event, final String tag) {
        final List<Subscription> targets = new ArrayList<>();
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s.tag.equals(tag) && (event == null || s.eventType.isInstance(event))) {
                    targets.add(s);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (Subscription s : targets) {
                    if (!isRegistered(s)) {
                        continue;
                    }
                    invoke(s, event);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mMainHandler.post(delivery);
        }
    }

    private boolean isRegistered(Subscription subscription) {
        synchronized (mSubscriptions) {
            return mSubscriptions.contains(subscription);
        }
    }

    private static void invoke(Subscription s, Object event) {
        if (event == null && s.method.getParameterTypes()[0].isPrimitive()) {
            return;
        }
        try {
            s.method.invoke(s.subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
