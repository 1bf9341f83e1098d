package com.ralreza.web.uiobjects;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagedObjectDescriptor;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.server.process.node.Node;
import com.ralreza.util.NameComparators;
import com.ralreza.util.ManagedObjectUtil;
import com.ralreza.util.LinkEncoder;
import com.ralreza.util.k;
import com.ralreza.util.CompareUtils;

import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Base class for all user interface specific managed objects.
 */
public class UiBaseManagedObject implements UiManagedObject
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all subclasses; obtained once when the class is loaded.
     */
    protected static final ServerLog LOG = ServerLogs.getInstance().getSystemLog();
    private final ManagedObjectDescriptor<?> _managedObjectDescriptor;
    private final String _detailedDisplayString;
    private final boolean _systemDefault;
    private final String _description;
    private final boolean _isNode;
    private boolean _selectDisabled;
    private final Date _lastModifiedDate;
    private final Map<String, String> _displayParameterMap;
    private final String _link;
    private final String _listLink;

    /**
     * Constructor that refers to a {@link ManagedObject}
     *
     * @param mo the {@link ManagedObject}
     */
    protected <T extends ManagedObject> UiBaseManagedObject(final T mo)
    {
        // The descriptor is built once here; reference ID, display name and display type are all
        // read from it rather than from the managed object, so they reflect the object as it was
        // at construction.
        _managedObjectDescriptor = ManagedObjectDescriptor.create(mo);
        _detailedDisplayString = ManagedObjectUtil.getDetailedDisplayString(mo);
        _systemDefault = mo.isSystemDefault();
        // A null description is stored as an empty string, so getDescription never returns null.
        _description = (mo.getDescription() == null) ? "" : mo.getDescription();
        _isNode = (mo instanceof Node);
        _selectDisabled = false;
        _link = mo.getLink();
        _listLink = mo.getListLink();

        // Look up the audit entry of kind 2 first and fall back to kind 0 if there is none.
        k lastModificationAudit =
                ManagedObjectUtil.A(mo, true, 2);
        // When neither audit entry exists, the last modified date stays null and callers must
        // allow for that.
        if (lastModificationAudit == null)
        {
            lastModificationAudit =
                    ManagedObjectUtil.A(mo, true,
                            0);
        }
        _lastModifiedDate = (lastModificationAudit == null) ? null : lastModificationAudit.C();
        _displayParameterMap = mo.getDisplayParameterMap();
    }

    /**
     * @return {@link ManagedObjectDescriptor} of the managed object associated with this object.
     */
    @Override
    public final ManagedObjectDescriptor<?> getManagedObjectDescriptor()
    {
        return _managedObjectDescriptor;
    }

    @Override
    public String getDescriptor()
    {
        return _managedObjectDescriptor.toSerializedString();
    }

    /**
     * @return reference ID ({@link ManagedObject#getReferenceId()}).
     */
    @Override
    public final String getReferenceId()
    {
        return _managedObjectDescriptor.getManagedObjectReferenceName();
    }

    /**
     * @return display name ({@link ManagedObject#getDisplayName()}).
     */
    @Override
    public final String getDisplayName()
    {
        return ManagedObjectUtil.B(_managedObjectDescriptor);
    }

    /**
     * @return type of the object ({@link ManagedObject#getDisplayType()}).
     */
    @Override
    public final String getDisplayType()
    {
        return _managedObjectDescriptor.getManagedObjectDisplayType();
    }

    /**
     * If the mo is a default object, then true is returned, otherwise false.
     *
     * @return true for default objects, else false.
     */
    @Override
    public final boolean isSystemDefault()
    {
        return _systemDefault;
    }

    @Override
    public final String getDescription()
    {
        return _description;
    }

    /**
     * @return <code>false</code> if this object should be selectable from lists, <code>true</code> if it should not be.
     */
    @Override
    public final boolean isSelectDisabled()
    {
        return _selectDisabled;
    }

    /**
     * Sets whether this object may be selectable from lists.
     *
     * @param selectDisabled <code>false</code> the object will be selectable from lists, <code>true</code> if it should not be.
     */
    @Override
    public final void setSelectDisabled(final boolean selectDisabled)
    {
        _selectDisabled = selectDisabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLinkUrl()
    {
        return _link;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getListLinkUrl()
    {
        return _listLink;
    }

    /**
     * Returns null when the reference ID is null rather than encoding it.
     */
    @Override
    public final String getUrlEncodedReferenceId()
    {
        final String unencodedId = getReferenceId();
        if (unencodedId == null)
        {
            return null;
        }
        return LinkEncoder.encode(unencodedId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UiBaseManagedObject clone()
    {
        // Shallow copy: the descriptor, date and display parameter map are shared with the clone.
        try
        {
            return (UiBaseManagedObject)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new UnsupportedOperationException(e.getMessage());
        }
    }

    /**
     * Two objects are equal only when their classes match by CompareUtils.A and their reference IDs
     * match by CompareUtils.isEqual; all other fields, including selectDisabled, are ignored.
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (CompareUtils.A(getClass(), obj.getClass()))
        {
            final UiManagedObject mo = (UiManagedObject)obj;
            return CompareUtils.isEqual(getReferenceId(), mo.getReferenceId());
        }
        return false;
    }

    /**
     * Built from the same class and reference ID that equals compares, so equal objects hash
     * alike.
     */
    @Override
    public int hashCode()
    {
        return CompareUtils.A(getClass(), getReferenceId());
    }

    @Override
    public final String toString()
    {
        return getDisplayType() + ": " + "\"" + getDisplayName() + "\"" + " (" + getReferenceId() + ")";
    }

    /**
     * Orders by display name only, so two objects with different reference IDs but the same name
     * compare as 0 while equals returns false.
     */
    @Override
    public final int compareTo(final @Nonnull UiManagedObject browseObject)
    {
        return NameComparators.CASE_INSENSITIVE.compare(getDisplayName(), browseObject.getDisplayName());
    }

    @Override
    public final boolean isNode()
    {
        return _isNode;
    }

    @Override
    public final String getDetailedDisplayString()
    {
        return _detailedDisplayString;
    }

    @Override
    public Date getLastModifiedDate()
    {
        return _lastModifiedDate;
    }

    @Override
    public Map<String, String> getDisplayParameterMap()
    {
        return _displayParameterMap;
    }

    /**
     * @return serialized String representation of the {@link ManagedObjectDescriptor} of the underlying managed object.
     */
    public String getSerializedDescriptor()
    {
        return getManagedObjectDescriptor().toSerializedString();
    }
}
