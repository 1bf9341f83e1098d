package com.ralreza.web.menus;

/**
 * The menus of the console, one per screen area.
 */
public enum MenuId
{
    /**
     * Declaration order is the menu order under the root, and each name forms the key menu.<NAME>.
     */
    KEYS, HSM, HOST_ACL, CACHE, BACKUP, HTTP_PROXY, ICAP, RSA
}
