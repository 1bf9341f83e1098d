/*
 * Stand-in for the Luna HSM (a device): the type of certificates held by the token. The software
 * token hands out the certificates of its PKCS#12 file as they are, so none is of this type.
 */
package com.chrysalisits.crypto;

import java.security.cert.X509Certificate;

/**
 * An X.509 certificate held by the token.
 */
public abstract class LunaCertificateX509 extends X509Certificate
{
}
