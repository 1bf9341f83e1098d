/*
 * Stand-in for the Luna HSM (a device): the type of keys held by the token. The software token
 * hands out the keys of its PKCS#12 file as they are, so none is of this type.
 */
package com.chrysalisits.crypto;

import java.security.Key;

/**
 * A key held by the token.
 */
public interface LunaKey extends Key
{
}
