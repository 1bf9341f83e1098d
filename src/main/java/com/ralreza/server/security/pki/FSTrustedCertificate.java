/*
 * Adds no state of its own; KeyMaterials.createCertificate gives it exactly one certificate.
 */
package com.ralreza.server.security.pki;

/**
 * A trusted certificate.
 */
public class FSTrustedCertificate extends FSTrusted
{
    private static final long serialVersionUID = 1L;
}
