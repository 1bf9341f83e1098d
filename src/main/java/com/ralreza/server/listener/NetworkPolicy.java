package com.ralreza.server.listener;

import com.ralreza.annotation.Icon;
import com.ralreza.annotation.DisplayType;
import com.ralreza.server.BaseManagedObject;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.util.ManagedObjectUtil;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Superclass for the common elements shared by the <code>ListenerPolicy</code> and
 * <code>RemotePolicy</code>. Defines the basic protocol agnostic behaviors and attributes of a
 * <code>NetworkPolicy</code>.
 * 
 */
@XmlTransient
@com.ralreza.annotation.ListLink(format = NetworkPolicy.LIST_LINK_URL)
@DisplayType(key = "NETWORK_POLICY_TYPE")
@Icon(file = "networkPolicy.png")
public abstract class NetworkPolicy extends BaseManagedObject
{
	/** protocol identifiers */
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	public static final String FTP = "ftp";
	public static final String SFTP = "sftp";
	public static final String SMTP = "smtp";
	public static final String SMTPS = "smtps";
	/**
	 * Error when a validation error occurs with the IP address
	 */
	public static final String ERR_IP_BLANK = ResourceBundleWrapper.LOGGING.getString("CM_SP_IP_BLANK");
	public static final String ERR_IP_INVALID = ResourceBundleWrapper.LOGGING.getString("CM_SP_IP_INVALID");
	public static final String ERR_PORT_RANGE = ResourceBundleWrapper.LOGGING.getString("CM_SP_PORT_RANGE");
	public static final String ERR_TIMEOUT_RANGE = ResourceBundleWrapper.LOGGING.getString("CM_SP_TIMEOUT_RANGE");
	public static final int ERRCODE_IP_PORT_CONFLICT = 8; // error code for
															// validation

	public static final int ERRCODE_POLNAME_UNIQUE = 4; // error code for policy
														// name
	// must be
	// unique
	private static final String ERR_COMMENT_OVERFLOW = ResourceBundleWrapper.LOGGING.getString("CM_LP_COMMENT_OVERFLOW");

	public static final String LIST_LINK_URL = "/showServerList.do";

	// number of hex characters of the name's hash code used in truncated names
	public static final int HASH_CHARS = 5;

	private boolean _enabled;
	private boolean _autoRemove;
	private String _comment = "";

	private long _dateCreated;
	private long _dateModified;

	/**
	 * Sets the name for this policy.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public void setPolicyName(String name) throws ValidationException
	{
		// The reference name is set first. If it throws, the display name and the save flag stay
		// unchanged.
		setReferenceName(name);
		setDisplayName(name);
		setMarkedToBeSaved(true);
	}

	/**
	 * <p>
	 * Gets the default prefix (e.g. "Listener" for "Listener 2", "Remote" for "Remote 1", etc
	 * </p>
	 * <p>
	 * This should not be localized
	 * </p>
	 * 
	 * @return The prefix for this NetworkPolicy instance, e.g. "Listener", "HTTP Remote", etc
	 */
	public abstract String getDefaultNamePrefix();

	/**
	 * Returns true if the policy is enabled
	 * 
	 * @return
	 */
	@XmlTransient
	public boolean isEnabled()
	{
		return _enabled;
	}

	@ApiModelProperty
	@XmlElement
	public boolean getEnabled()
	{
		return _enabled;
	}

	/**
	 * Sets if a policy is enabled or not
	 * 
	 * @param true if a policy is enabled otherwise false
	 */
	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}

	public void checkEnableAllowed() throws ValidationException
	{
		// no-op until overridden
	}

	/**
	 * Returns true if this is being kept in sync with a deployment
	 * 
	 * @return
	 */
	@XmlTransient
	public boolean isAutoRemove()
	{
		return _autoRemove;
	}

	/**
	 * Sets whether this is being kept in sync with a deployment
	 * 
	 * @param true if this is being kept in sync with a deployment, otherwise false
	 */
	public void setAutoRemove(boolean autoRemove)
	{
		_autoRemove = autoRemove;
	}

	/**
	 * Get the comment associated with this policy
	 * 
	 * @return String
	 */
	public String getComment()
	{
		return _comment;
	}

	/**
	 * Set the comment for this policy
	 * 
	 * @param comment
	 * @throws ValidationException
	 */
	public void setComment(String comment) throws ValidationException
	{
		// Null is stored as the empty string, so getComment never returns null.
		String newComment = (comment == null) ? "" : comment;
		// The limit is 1024 characters. A comment of exactly 1024 characters is accepted, and one
		// of 1025 is rejected with the old comment kept.
		if (newComment.length() > 1024)
		{
			throw new ValidationException(ERR_COMMENT_OVERFLOW);
		}
		_comment = newComment;
	}

	/**
	 * @return returns the creation date for this policy
	 */
	@XmlTransient
	public long getCreationDate()
	{
		return _dateCreated;
	}

	/**
	 * @param set
	 *        the creation date for this policy
	 */
	public void setCreationDate(long creationDate)
	{
		_dateCreated = creationDate;
	}

	/**
	 * @return the date this policy was last modified
	 */
	@XmlTransient
	public long getModificationDate()
	{
		return _dateModified;
	}

	/**
	 * @param the
	 *        date this policy was last modified
	 */
	public void setModificationDate(long modificationDate)
	{
		_dateModified = modificationDate;
	}

	/**
	 * Performs validation of the attributes of this object.
	 * 
	 * @param serverList name of the added or removed proxy server
	 * @throws com.ralreza.server.MultiFieldValidationException if errors
	 */
	public abstract void doValidate(String serverList) throws MultiFieldValidationException;

	/**
	 * Retrieves the server wrapper for this instance.
	 */
	public abstract Peer getPeer();

	/**
	 * Returns the object name with the specified suffix. If the name is too long, then the name is
	 * cut so that the result fits in 80 characters, followed by a hyphen and the first 5 hex
	 * characters of the name's hash code before the suffix (so that people or machines using the
	 * object name can recognize this truncated name as being equivalent to the untruncated name).
	 * 
	 * @param name the name of the object.
	 * @param suffix the suffix to add to the name of the object.
	 * 
	 * @return the object name with the suffix or an equivalent length truncated version with the
	 *         hash truncation marker.
	 */
	protected static String genUpgradeName(String name, String suffix)
	{
		// The result is at most 80 characters including the suffix. If the suffix is longer than
		// 80, maxNameLength is negative and the later substring throws.
		int maxNameLength = ManagedObjectUtil.MAXIMUM_NAME_LENGTH - suffix.length();
		if (name.length() > maxNameLength)
		{ // Need to truncate the name.
			// This keeps the start of the name, followed by
			// the first 5 hex digits of the name's hash, or all of them when it has fewer
			String hex = Integer.toHexString(name.hashCode());
			String hash = hex.substring(0, Math.min(HASH_CHARS, hex.length())).toUpperCase();
			// The 1 reserves room for the hyphen. For example, with a 10-character suffix,
			// maxNameLength is 70: the name keeps 64 characters, then adds "-", 5 hash characters
			// and the suffix, for 80 in total.
			String shortname = name.substring(0, maxNameLength - HASH_CHARS - 1);

			return shortname + "-" + hash + suffix;
		}
		else
		{
			return name + suffix;
		}
	}

	/**
	 * Returns a map of key value pairs with more detailed reporting parameters.
	 * 
	 * @return
	 */
	@Override
	public Map<String, String> getDisplayParameterMap()
	{
		return super.getDisplayParameterMap();
	}

	/**
	 * Constructs a ServerPolicyInfo out of this NetworkPolicy. Subclasses that wish to populate
	 * more information in the ServerPolicyInfo should add them on top of the NetworkPolicy's data.
	 * 
	 * @return The ServerPolicyInfo version of this NetworkPolicy
	 */
	public ServerPolicyInfo getServerPolicyInfo()
	{
		// The base info carries only the name, the enabled flag and the class name. The other
		// fields are empty or zero until subclasses fill them in.
		return new ServerPolicyInfo(getReferenceName(), "", 0, "", "", 0, "", isEnabled(), false, false, getClass().getName());
	}

	/** {@inheritDoc} */
	public NetworkPolicy clone()
	{
		return (NetworkPolicy) super.clone();
	}

	public abstract Protocol getNetworkProtocol();
}
