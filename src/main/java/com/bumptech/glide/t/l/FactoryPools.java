/*
 * Builds object pools on top of an androidx SimplePool: when the pool is empty a factory makes a
 * new object, and each released object is passed through a resetter before it goes back.
 * ResettingPool.acquire takes from the inner pool or creates a new instance, logging each creation
 * when verbose logging is on for the "FactoryPools" tag. release resets the object and then hands
 * it to the inner pool. For Poolable objects, the StateVerifier's recycled flag is cleared on
 * acquire and set on release. List pools clear each list on release; simplePool's resetter does
 * nothing.
 */
package com.bumptech.glide.t.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * It never touches its argument, so one shared instance is cast to serve every element type in
     * defaultResetter.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object obj) {
        }
    };

    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> simplePool(int size, Factory<T> factory) {
        return withDefaultResetter(new androidx.core.util.Pools.SimplePool<>(size), factory);
    }

    public static <T> androidx.core.util.Pools.Pool<List<T>> listPool() {
        // Default capacity of 20 lists.
        return listPool(20);
    }

    public static <T> androidx.core.util.Pools.Pool<List<T>> listPool(int size) {
        // Lists start empty and are cleared on release, so every list handed out is empty.
        return wrap(new androidx.core.util.Pools.SimplePool<>(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                list.clear();
            }
        });
    }

    private static <T extends Poolable> androidx.core.util.Pools.Pool<T> withDefaultResetter(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory) {
        return wrap(pool, factory, defaultResetter());
    }

    private static <T> androidx.core.util.Pools.Pool<T> wrap(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    /**
     * StateVerifier.setRecycled is package-private in Glide, and this copy lives outside Glide's
     * pool package, so it is reached through reflection.
     */
    private static void setRecycled(com.bumptech.glide.util.pool.StateVerifier verifier, boolean recycled) {
        try {
            java.lang.reflect.Method method = com.bumptech.glide.util.pool.StateVerifier.class.getDeclaredMethod("setRecycled", boolean.class);
            method.setAccessible(true);
            method.invoke(verifier, recycled);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure surfaces as an unchecked IllegalStateException out of acquire
            // or release.
            throw new IllegalStateException(e);
        }
    }

    private static <T> Resetter<T> defaultResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final class ResettingPool<T> implements androidx.core.util.Pools.Pool<T> {
        private final Factory<T> factory;
        private final androidx.core.util.Pools.Pool<T> pool;
        private final Resetter<T> resetter;

        ResettingPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // SimplePool.acquire returns null when empty, which is the only case that calls the
            // factory.
            T instance = this.pool.acquire();
            if (instance == null) {
                instance = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + instance.getClass());
                }
            }
            // Runs for both reused and newly created instances, so every handed-out Poolable is
            // marked not recycled.
            if (instance instanceof Poolable) {
                setRecycled(((Poolable) instance).getStateVerifier(), false);
            }
            return instance;
        }

        @Override
        public boolean release(T t) {
            if (t instanceof Poolable) {
                // The object is marked recycled and reset even when the inner pool then refuses
                // it, for example because it is full; the inner pool's boolean is returned
                // unchanged.
                setRecycled(((Poolable) t).getStateVerifier(), true);
            }
            this.resetter.reset(t);
            return this.pool.release(t);
        }
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        com.bumptech.glide.util.pool.StateVerifier getStateVerifier();
    }
}
