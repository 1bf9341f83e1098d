/*
 * Tapestry component that takes a required host string and a required integer port from its
 * container and exposes both to its template.
 */
package com.ralreza.web.tapestry.components.wizard.step;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

/**
 * Gathers connection settings (host and port).
 */
public class ConnectionSettings
{
    @Parameter(required = true)
    @Property
    private String _host;
    @Parameter(required = true)
    @Property
    private int _port;
}
