package com.ralreza.web.tapestry.pages;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;

/**
 * A test page holding the RequestDestinationDynamic wizard step in a form.
 */
public class DestinationForm
{
    /**
     * Persisted so the stored value survives from one submission to the next.
     */
    @Property
    @Persist
    private String requestDestination;

    @Property
    @Persist
    private boolean destinationDynamic;
}
