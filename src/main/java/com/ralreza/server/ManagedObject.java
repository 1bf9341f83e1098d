package com.ralreza.server;

import java.io.Serializable;
import java.util.List;

/**
 * An object of the program's configuration, held by a manager (see {@link AbstractManager}) under
 * its reference name.
 */
public interface ManagedObject extends Serializable
{
    /**
     * @return the unique name that identifies this object
     */
    String getReferenceName();

    /**
     * Managers key objects by this name, so after a rename, modify looks up the new name.
     */
    void setReferenceName(String referenceName) throws ValidationException;

    /**
     * @return the name shown to users
     */
    String getDisplayName();

    void setDisplayName(String displayName) throws ValidationException;

    /**
     * Labels, set as a list; the setter may refuse them.
     */
    List<String> getLabels();

    void setLabels(List<String> labels) throws ValidationException;

    /**
     * @return the {@link ManagedObjectDescriptor} of this object in serialized form
     */
    String getSerializedDescriptor();
}
