package com.ralreza.util;

import java.io.Serializable;

/**
 * An access record of a managed object; managed objects keep their access records serialized (see
 * {@link ManagedObjectUtil#serializeAccessRecords(int, k[])}).
 */
public class k implements Serializable
{
    /**
     * Fixed so stored access records keep deserializing while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;
}
