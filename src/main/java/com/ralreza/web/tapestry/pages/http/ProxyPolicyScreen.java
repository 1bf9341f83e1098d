package com.ralreza.web.tapestry.pages.http;

/**
 * Empty page class; it declares no properties or events.
 */
public class ProxyPolicyScreen 
{
}
