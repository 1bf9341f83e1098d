package com.ralreza.web.tapestry.components.fs;

/**
 * The console's text field, which the wizard steps use; it renders and validates as Tapestry's
 * text field does.
 */
public class TextField extends org.apache.tapestry5.corelib.components.TextField
{
}
