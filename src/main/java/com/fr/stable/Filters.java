package com.fr.stable;

/**
 * Helpers for Filter: one shared accept-all lambda, cast to any element type, and a null-tolerant
 * accept check.
 */
public class Filters {
    private static final Filter<?> ALL = t -> true;

    /**
     * The cast cannot fail in use, because ALL never looks at its argument.
     */
    @SuppressWarnings("unchecked")
    public static <T> Filter<T> all() {
        return (Filter<T>) ALL;
    }

    /**
     * A null filter accepts everything.
     */
    public static <T> boolean accept(Filter<T> filter, T t) {
        return filter == null || filter.accept(t);
    }
}
