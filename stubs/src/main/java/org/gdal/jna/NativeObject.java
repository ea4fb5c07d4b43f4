/*
 * Part of the replacement of GDAL's Java binding over the C library through JNA, written from the
 * project's own calls: the base of every wrapped GDAL handle. An object the Java side owns
 * (a dataset it opened, a feature, a geometry, a spatial reference it made) is freed by delete(),
 * or by the garbage collector once nothing refers to it; delete() may be called more than once.
 * An object GDAL owns (a band, a layer, a layer's definition, a feature's geometry) keeps its
 * owner alive; delete() leaves it alone, so it stays usable as long as its owner.
 */
package org.gdal.jna;

import com.sun.jna.Pointer;

import java.lang.ref.Cleaner;
import java.lang.ref.Reference;
import java.util.function.Consumer;

public abstract class NativeObject {

    private static final Cleaner CLEANER = Cleaner.create();

    private volatile Pointer pointer;
    /** Keeps the object that owns this handle alive as long as this one is used. */
    @SuppressWarnings("unused")
    private final Object owner;
    private final Cleaner.Cleanable cleanable;

    /**
     * An object whose handle the Java side owns; free releases it once.
     */
    protected NativeObject(Pointer pointer, Consumer<Pointer> free) {
        this.pointer = pointer;
        this.owner = null;
        this.cleanable = CLEANER.register(this, new Release(pointer, free));
    }

    /**
     * An object whose handle belongs to owner.
     */
    protected NativeObject(Pointer pointer, Object owner) {
        this.pointer = pointer;
        this.owner = owner;
        this.cleanable = null;
    }

    /**
     * The C handle of an object, or null for null.
     */
    public static Pointer handle(NativeObject object) {
        return object == null ? null : object.pointer();
    }

    /**
     * The C handle; an object used after delete() throws.
     */
    protected final Pointer pointer() {
        final Pointer p = pointer;
        if (p == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " has been deleted");
        }
        return p;
    }

    /**
     * Returns result, keeping this object (and so its handle) alive until the native call that
     * made result has returned.
     */
    protected final <T> T keep(T result) {
        Reference.reachabilityFence(this);
        return result;
    }

    /**
     * Keeps this object alive up to this point (after a native call without a result).
     */
    protected final void fence() {
        Reference.reachabilityFence(this);
    }

    /**
     * Frees an owned handle; a borrowed one belongs to its owner and is left as it is.
     */
    public synchronized void delete() {
        if (cleanable != null) {
            pointer = null;
            cleanable.clean();
        }
    }

    private record Release(Pointer pointer, Consumer<Pointer> free) implements Runnable {
        @Override
        public void run() {
            free.accept(pointer);
        }
    }
}
