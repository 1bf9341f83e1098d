package com.ralreza.server;

import com.ralreza.annotation.Icon;
import com.ralreza.annotation.DetailLink;
import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.PublicApi;
import com.ralreza.annotation.ListLink;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.server.security.access.DomainPolicy;
import com.ralreza.util.BinaryDataUnit;
import com.ralreza.util.ManagedObjectUtil;
import com.ralreza.util.LinkEncoder;
import com.ralreza.util.StringUtils;
import com.ralreza.util.k;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.util.validation.constraints.Required;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base implementation of {@link ManagedObject}.
 */

@DisplayType(key = "MO_DISPLAY_TYPE")
@Icon(file = "default.png")
@XmlAccessorType(XmlAccessType.NONE)
@XmlTransient
@PublicApi
@DetailLink(format = BaseManagedObject.VOID_JAVASCRIPT)
@ListLink(format = BaseManagedObject.VOID_JAVASCRIPT)
public abstract class BaseManagedObject implements ManagedObject
{
    /**
     * Fixed, so that the objects the managers have saved keep loading: the default would follow the
     * declared types of the loggers below.
     */
    private static final long serialVersionUID = 4660626616541908945L;

    public final static ServerLog SYSTEM_LOG = ServerLogs.getInstance().getSystemLog();
    public final static ServerLog AUDIT_LOG = ServerLogs.getInstance().getAuditLog();

    public  static final String VOID_JAVASCRIPT = "javascript:;";
    public static final int MAXIMUM_LABEL_LENGTH = 40;
    /**
     * MAX_DESCRIPTION_LENGTH is one kilobyte counted in bytes, 1024, but setDescription compares
     * it against the number of chars.
     */
    public static final int MAX_DESCRIPTION_LENGTH = (int) BinaryDataUnit.KILOBYTES.toBytes(1L);

    /**
     * The unique name that identifies this Managed Object to users
     */
    private String _referenceName = "";

    /**
     * The display name of this Managed Object
     */
    private String _displayName = "";

    /**
     * Internal data structure for access records in serialized format
     */
    private String _serializedAccessRecords;

    /**
     * Serialized access record format.
     */
    private int _serializedAccessRecordFormat = 0;

    /**
     * true if the Reference Name of this Managed Object can be changed
     */
    private boolean _mutableReferenceName;

    /**
     * true if the Display Name of this Managed Object can be changed
     */
    private boolean _mutableDisplayName;

    /**
     * true if this is a system default Managed Object
     */
    private boolean _systemDefault;

    /**
     * Description of this Managed Object
     */
    private String _description;

    /**
     * True if this Managed Object is marked to be saved, false otherwise
     */
    private boolean _markedToBeSaved;

    /**
     * If this Managed Object is in a Administrative Domain, this is the name of it
     */
    private String _adminDomain;

    /**
     * True if this Managed Object is hidden.
     */
    private boolean _hidden;

    /**
     * The labels associated with this managed object.
     */
    private List<String> _labels;

    /**
     * Default constructor
     */
    protected BaseManagedObject()
    {
        // A new object starts with both names mutable, so the first setReferenceName and
        // setDisplayName calls pass without the immutability check.
        setMutableReferenceName(true);
        setMutableDisplayName(true);
    }

    /**
     * Returns the parameters to display for this <code>ManagedObject</code>.
     *
     * @return the parameters to display for this <code>ManagedObject</code>
     */
    public Map<String, String> getDisplayParameterMap()
    {
        return ManagedObjectUtil.getParameters(this);
    }

    /**
     * Returns the reference name of this object.
     *
     * @return the Reference Name of this object.
     */
    @ApiModelProperty(position = -2)
    @XmlElement(name = "name")
    @Required
    public String getReferenceName()
    {
        return _referenceName;
    }

    /**
     * Returns the diplay name of this object.
     *
     * @return the Display Name of this object.
     */
    @XmlTransient
    public String getDisplayName()
    {
        return _displayName;
    }

    /**
     * Returns the display type associated with this object.
     *
     * @return the Display Type associated with this object.
     */
    public String getDisplayType()
    {
        return ManagedObjectUtil.getDisplayType(getClass());
    }

    /**
     * Returns the URL for the icon associated with this object.
     *
     * @return the icon for this object
     */
    public String getIcon()
    {
        return getIconFromClass(getClass());
    }

    /**
     * Returns the URL for the icon associated with the specified class.
     * <p>
     * If an {@link com.ralreza.annotation.Icon} is not found on the specified
     * class, this method will call itself recursively with the
     * super class of the specified class.
     *
     * @return the icon for this object
     */
    private String getIconFromClass(Class<?> clazz)
    {
        String iconPath;

        // Only the annotation declared on this exact class is read here, so each level of the
        // hierarchy is checked in turn, ending at BaseManagedObject's own "default.png".
        Icon icon = clazz.getAnnotation(Icon.class);
        if (icon == null)
        {
            // The recursion stops only at a class that carries the annotation; if no class in the
            // chain has one, getSuperclass eventually returns null and the next call fails.
            iconPath = getIconFromClass(clazz.getSuperclass());
        }
        else
        {
            iconPath = icon.file();
        }

        return iconPath;
    }

    /**
     * Returns the URL to get detailed information on this object.
     *
     * @return the link for detailed information
     */
    public String getLink()
    {
        return getLinkFromClass(getClass());
    }

    /**
     * Returns the URL for the link associated with the specified class.
     * <p>
     * The URL will be formatted with the contents of the string returned
     * from {@link #getLinkParams()}.
     *
     * @return the link for detailed information
     */
    private String getLinkFromClass(Class<?> clazz)
    {
        String            link;
        String[]          args;
        String[]          linkParams;
        com.ralreza.annotation.DetailLink urlAnnotation;

        // Only the runtime class itself is checked, with no walk up to superclasses. A subclass
        // without its own annotation makes urlAnnotation null and the next format() call throws.
        urlAnnotation = clazz.getAnnotation(com.ralreza.annotation.DetailLink.class);
        linkParams    = getLinkParams();
        link          = urlAnnotation.format();

        // Links under /webadmin have their parameters prepared by LinkEncoder.encodePathParams and
        // all others by LinkEncoder.encodeQueryParams, so changing the prefix of a link template
        // changes how its arguments are treated.
        if (link.startsWith("/webadmin"))
        {
            args = LinkEncoder.encodePathParams(linkParams);
        }
        else
        {
            args = LinkEncoder.encodeQueryParams(linkParams);
        }
        // The array is passed as varargs, so each parameter fills one %s in the template. With the
        // default getLinkParams, "/x?name=%s" receives only the reference name.
        return String.format(link, (Object[]) args);
    }

    /**
     * Returns the URL to list objects of this type.
     *
     * @return the link for list information
     */
    public String getListLink()
    {
        return getListLinkFromClass(getClass());
    }

    private String getListLinkFromClass(Class<?> clazz)
    {
        com.ralreza.annotation.ListLink listURLSuffix;

        // As with the link, the annotation must be on the runtime class itself; without it
        // listURLSuffix is null and formatting throws.
        listURLSuffix = clazz.getAnnotation(com.ralreza.annotation.ListLink.class);
        String param = getListParam();
        // With no list parameter, LinkEncoder.encode is skipped and String.format writes the
        // literal text "null" into any %s in the template.
        String encodedParam = param == null ? null : LinkEncoder.encode(param);
        return String.format(listURLSuffix.format(), encodedParam);
    }

    /**
     * Sets the reference name of this object.
     *
     * @param referenceName the new name to reference this object
     *
     * @throws ValidationException
     */
    public void setReferenceName(String referenceName) throws ValidationException
    {
        // The name is normalised first, so the immutability check and validation both see the same
        // value that gets stored.
        referenceName = StringUtils.normalizeName(referenceName);

        // For an immutable name, ManagedObjectUtil.checkNameUnchanged compares the current name
        // with the new one. It is called before validateName, so both checks must pass before the
        // field changes.
        if (!getMutableReferenceName())
        {
            ManagedObjectUtil.checkNameUnchanged(getReferenceName(), referenceName);
        }

        validateName(referenceName);

        _referenceName = referenceName;
    }

    /**
     * Subclasses may override this to tighten the naming rules. setDisplayName uses it too, so an
     * override also affects display names.
     */
    protected void validateName(String referenceName) throws ValidationException
    {
        ManagedObjectUtil.validateName(referenceName);
    }

    public final void setDisplayName(String displayName) throws ValidationException
    {
        displayName = StringUtils.normalizeName(displayName);

        // When both the stored and the new display name satisfy StringUtils.isBlank, the call returns
        // early. It then skips the immutability check and validation and leaves the field as it
        // is.
        if (StringUtils.isBlank(getDisplayName()) && StringUtils.isBlank(displayName))
        {
            return;
        }

        if (!getMutableDisplayName())
        {
            ManagedObjectUtil.checkNameUnchanged(getDisplayName(), displayName);
        }

        validateName(displayName);

        _displayName = displayName;
    }

    public final String getDisplayString()
    {
        return ManagedObjectUtil.getDisplayString(this);
    }

    public final String getDetailedDisplayString()
    {
        return ManagedObjectUtil.getDetailedDisplayString(this);
    }

    public void setAccessRecords(k[] accessRecords)
    {
        // Records are stored only in serialized form in the current format, so the format should
        // be set before the records; setting it afterwards leaves existing text in the old format.
        setSerializedAccessRecords(ManagedObjectUtil.serializeAccessRecords(getSerializedAccessRecordFormat(), accessRecords));
    }

    @XmlTransient
    public k[] getAccessRecords()
    {
        // A fresh array is decoded on every call, so changes to the returned array are not kept
        // until they go back through setAccessRecords.
        return ManagedObjectUtil.deserializeAccessRecords(getSerializedAccessRecordFormat(), getSerializedAccessRecords());
    }

    public void setSerializedAccessRecords(String serializedAccessRecords)
    {
        _serializedAccessRecords = serializedAccessRecords;
    }

    @XmlTransient
    public String getSerializedAccessRecords()
    {
        return _serializedAccessRecords;
    }

    public void setSerializedAccessRecordFormat(int format)
    {
        _serializedAccessRecordFormat = format;
    }

    @XmlTransient
    public int getSerializedAccessRecordFormat()
    {
        return _serializedAccessRecordFormat;
    }

    public final void setSystemDefault(boolean systemDefault)
    {
        _systemDefault = systemDefault;
    }

    @XmlTransient
    public final boolean isSystemDefault()
    {
        return _systemDefault;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation always returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    public boolean isSystemPolicy()
    {
        return false;
    }

    public void setDescription(String description)
    {
        if (description == null)
        {
            _description = null;
        }
        else if (description.length() > MAX_DESCRIPTION_LENGTH)
        {
            // Overlong text is cut to the first 1024 chars instead of being rejected. For example,
            // a 1500-char description is stored as its first 1024 chars.
            _description = description.substring(0, MAX_DESCRIPTION_LENGTH);
        }
        else
        {
            _description = description;
        }
    }

    @ApiModelProperty(position = -1)
    @XmlElement
    public String getDescription()
    {
        return _description;
    }

    public final void setMarkedToBeSaved(boolean markedToBeSaved)
    {
        _markedToBeSaved = markedToBeSaved;
    }

    @XmlTransient
    public final boolean isMarkedToBeSaved()
    {
        return _markedToBeSaved;
    }

    /**
     * Upgrades this Managed Object with any new or changed state or configuration data for that object.
     * Default implementation is empty and does nothing.
     */
    public void upgrade()
    {
    }

    @XmlTransient
    @com.ralreza.annotation.Dependency(type = DomainPolicy.class)
    public final String getAdminDomain()
    {
        return _adminDomain;
    }

    public final void setAdminDomain(String adminDomain)
    {
        _adminDomain = adminDomain;
    }

    @XmlTransient
    public final boolean isHidden()
    {
        return _hidden;
    }

    public final void setHidden(boolean hidden)
    {
        _hidden = hidden;
    }

    public BaseManagedObject clone()
    {
        try
        {
            BaseManagedObject clone;

            // Object.clone makes a shallow copy, so String fields and other references are shared
            // with the original.
            clone = (BaseManagedObject)super.clone();

            if (_labels != null)
            {
                // Labels are copied into a new list so that editing the clone's labels leaves the
                // original's list unchanged.
                clone._labels = new ArrayList<String>(_labels);
            }

            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // The checked exception becomes an unchecked one, so callers of clone need no try
            // block.
            throw new UnsupportedOperationException(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o)
    {
        return ManagedObjectUtil.equals(this, o);
    }

    @Override
    public int hashCode()
    {
        return ManagedObjectUtil.hashCode(this);
    }

    @Override
    public String toString()
    {
        return ManagedObjectUtil.toString(this);
    }

    public final void setMutableReferenceName(boolean mutableReferenceName)
    {
        _mutableReferenceName = mutableReferenceName;
    }

    @XmlTransient
    public final boolean getMutableReferenceName()
    {
        return _mutableReferenceName;
    }


    public final void setMutableDisplayName(boolean mutableDisplayName)
    {
        _mutableDisplayName = mutableDisplayName;
    }

    @XmlTransient
    public final boolean getMutableDisplayName()
    {
        return _mutableDisplayName;
    }

    /**
     * Returns whether this {@link ManagedObject} uses a UUID.
     * <p>
     * This implementation always returns {@code false}.
     *
     * @return {@code false}
     */
    public final boolean useUUID()
    {
        return false;
    }

    @ApiModelProperty
    @XmlElement
    public List<String> getLabels()
    {
        return _labels;
    }

    public void setLabels(final List<String> labels)
        throws ValidationException
    {
        List<String> validatedLabels = null;

        if (labels != null)
        {
            validatedLabels = new ArrayList<String>();
            for (String label : labels)
            {
                // The label is checked and stored without its surrounding white space.
                String trimmedLabel = StringUtils.trim(label);

                // A null element in the list fails here with a NullPointerException rather than a
                // ValidationException.
                if (trimmedLabel.length() > MAXIMUM_LABEL_LENGTH)
                {
                    String se = ResourceBundleWrapper.LOGGING.getString("LABEL_MAXIMUM_LENGTH", MAXIMUM_LABEL_LENGTH);
                    throw new ValidationException(se);
                }

                // Any failing label throws before the field is assigned, so the existing labels
                // are kept unless the whole list is valid.
                if (StringUtils.isBlank(trimmedLabel))
                {
                    String se = ResourceBundleWrapper.LOGGING.getString("LABEL_INVALID_CHARACTER", trimmedLabel);
                    throw new ValidationException(se);
                }

                validatedLabels.add(trimmedLabel);
            }
        }

        // Passing null clears the labels. The caller's list is never kept; a new copy is stored.
        this._labels = validatedLabels;
    }

    @Override
    public String getSerializedDescriptor()
    {
        ManagedObjectDescriptor mod = ManagedObjectDescriptor.create(this);
        return mod.toSerializedString();
    }

    /**
     * Returns the parameters that are formatted into the link URL.
     * <p>
     * By default, this method will return an array containing
     * the {@link #getReferenceName()}.
     *
     * @return an array containing the parameters that are formatted
     *         into the link URL.
     */
    public String[] getLinkParams()
    {
        return new String[]{getReferenceName()};
    }

    /**
     * Returns the parameter used to generate this object's list link.
     * <p>
     * By default, this method simply returns {@code null}.
     *
     * @return {@code null}
     */
    public String getListParam()
    {
        return null;
    }

}
