package com.ralreza.util;

import java.util.Set;

/**
 * Base implementation of the ClassFilter interface which provides the
 * core structure and checks for any class filter.  This base implementation
 * also does the metadata-based filtering, but subclasses still
 * must provide the checks based on the class name and the class itself.
 */
public abstract class BaseClassFilter<T> implements ClassFilter<T> {

    /**
     * Selects how a supplied set must relate to a required set in the set-based accept method.
     */
    public enum AnnotationFilterRequirement {
        ALL,
        ANY,
        NONE
    }

    private final Class<T> filteringSuperClass;

    protected BaseClassFilter(Class<T> filteringSuperClass) {
        this.filteringSuperClass = filteringSuperClass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final ClassMetadata metadata) {
        return metadata.isEligible();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final ClassMetadata metadata, final String className) {
        // The metadata check runs first and short-circuits, so the name-based check in the
        // subclass only runs for eligible metadata.
        return accept(metadata) && accept(className);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract boolean accept(final String className);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract boolean accept(final Class<? extends T> clazz);

    /**
     * {@inheritDoc}
     */
    @Override
    public final Class<T> getFilteringSuperClass() {
        return filteringSuperClass;
    }

    /**
     * Verify a supplied set against a required set based on the requirement provided.
     *
     * @param supplied the set being checked
     * @param required the set to check against
     * @param requirement how the supplied set must relate to the required set
     * @return true if the requirement is met
     */
    public final <E> boolean accept(final Set<E> supplied, final Set<? extends E> required, final AnnotationFilterRequirement requirement) {
        final boolean accept;
        // A null requirement throws NullPointerException from the switch; the default branch only
        // catches enum constants added later without a case here.
        switch(requirement) {
            case ALL :
                accept = CollectionUtil.containsAll(supplied, required);
                break;
            case ANY :
                accept = CollectionUtil.containsAny(supplied, required);
                break;
            case NONE :
                accept = CollectionUtil.containsNone(supplied, required);
                break;
            default :
                throw new IllegalStateException("Unsupported enum type " + requirement);
        }
        return accept;
    }
}
