package com.ralreza.web.tapestry.base;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.server.security.access.AccessManager;
import com.ralreza.server.security.access.RolePolicy;
import com.ralreza.util.StringUtils;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.data.ResourceMessage;
import com.ralreza.web.tapestry.internal.ManagedObjectSelectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;

/**
 * A base class used by policies in Tapestry.
 * @param <T> A managed object
 */
public abstract class PolicyPage<T extends ManagedObject>
{
	private static final ServerLog LOG = ServerLogs.getInstance().getSystemLog();

	@Property
	private final Map<String, ResourceMessage> errors = new HashMap<String, ResourceMessage>();

	@Property
	private final List<ResourceMessage> messages = new ArrayList<ResourceMessage>();

	@Persist
	private T _mo;

	/**
	 * Indicates when a new policy is being created or an existing policy is being edited
	 */
	@Property
	@Persist
	private boolean newPolicy;

	/**
	 * The name of the policy when it is being edited
	 */
	@Persist
	private String _name;

	/**
	 * Kept in the session, so that what was typed comes back after the redirect that answers a
	 * refused save
	 */
	@Property
	@Persist
	private String labels;

	@Property
	@Persist
	private Map<String, String> selected;

	@Property
	private SelectModel rolePolicies;

	@Property
	private boolean restrictMenusDisabled;

	private WebUtils.Action action;

	/**
	 * Test to see if the user is creating a new policy or editing an existing policy.
	 * @return true if this is a new policy
	 */
	public boolean isNewPolicy()
	{
		return this.newPolicy;
	}

	public void reset()
	{
		_name = null;
		_mo = null;
		labels = null;
		newPolicy = true;
		errors.clear();
		messages.clear();
	}

	/**
	 * Called with the policy name from the page context. Edit mode is set only when the adapter
	 * finds that name.
	 */
	void onActivate(final String name)
	{
		// activated with the name of the policy to edit
		_name = name;

		errors.clear();
		messages.clear();

		try
		{
			if (getAdapter().get(name) == null)
			{
				addError("global", "common.policy.notExist");
			}
			else
			{
				this.newPolicy = false;
			}
		}
		catch (final ManagerException ex)
		{
			addCommonError("global", ex.getMessage());
		}
	}

	@SetupRender
	protected void setupRender()
	{
		// Reads its own persisted value; on its own this step leaves the flag unchanged.
		this.newPolicy = isNewPolicy();

		// Reloads the edited object by name only when activation found it and raised no error.
		if (!newPolicy && !StringUtils.isEmpty(_name) && errors.isEmpty())
		{
			try
			{
				_mo = this.getAdapter().get(_name);
			}
			catch (final ManagerException e)
			{
				LOG.error("Failed to obtain managed object", e);
			}
		}

		// Anything that fails to load is replaced by a fresh object and the page switches to
		// create mode.
		if (_mo == null)
		{
			_mo = createNewManagedObject();
			this.newPolicy = true;
		}
		else if (!newPolicy && !StringUtils.isEmpty(_mo.getReferenceName()))
		{
			// make sure that there is a name set
			_name = _mo.getReferenceName();
			this.newPolicy = false;
		}

		if (errors.isEmpty())
		{
			final List<String> labels = _mo.getLabels();

			if (labels != null)
			{
				this.labels = StringUtils.join(labels);
			}
		}

		final RolePolicy[] rPolicies = AccessManager.getInstance().getRolePolicies();
		this.rolePolicies = new ManagedObjectSelectModel(rPolicies);

		// Menu restriction is disabled when there are no role policies to choose from.
		this.restrictMenusDisabled = rPolicies.length == 0;

	}

	/**
	 * The form writes its fields into the managed object, so one lost with the session is
	 * replaced by a new object first, and the page switches to create mode, as in setupRender.
	 */
	void onPrepareForSubmit()
	{
		if (_mo == null)
		{
			_mo = createNewManagedObject();
			this.newPolicy = true;
		}
	}

	public void onSelectedFromApply()
	{
		setSelectedAction(WebUtils.Action.APPLY);
	}

	public void onSelectedFromSave()
	{
		setSelectedAction(WebUtils.Action.SAVE);
	}

	public void onSelectedFromCreate()
	{
		setSelectedAction(WebUtils.Action.CREATE);
	}

	public void setSelectedAction(final WebUtils.Action a)
	{
		this.action = a;
	}

	Object onSuccess()
	{
		Object object = null;

		// Only CREATE and SAVE navigate away, and only when saving raised no errors; APPLY stays
		// on the page.
		if (WebUtils.Action.CREATE == action || WebUtils.Action.SAVE == action)
		{
			save();

			if (errors.isEmpty())
			{
				object = getSaveForward();
			}
		}
		else if (WebUtils.Action.APPLY == action)
		{
			save();
		}
		else if (WebUtils.Action.TEST == action)
		{
			test();
		}
		else if (WebUtils.Action.CLEAR == action)
		{
			clear();
		}

		return object;
	}

	public abstract void test();

	public abstract void clear();

	/**
	 * Called by subclasses to save the policy. A new policy gets its name, the labels
	 * string is applied to the managed object, and saveInternal is called to handle
	 * any properties that are unique to the subclass. Without errors the managed
	 * object is then stored through the adapter.
	 */
	protected void save()
	{
		final ManagedObjectAdapter<T> adapter = getAdapter();

		if (_mo == null)
		{
			_mo = getManagedObject(adapter);
			// When no cached object exists, a lookup by name decides the mode. A form's submit
			// always has one, from onPrepareForSubmit.
			newPolicy = _mo == null;
		}

		this.newPolicy = isNewPolicy();

		// Give subclasses the opportunity to update the display name
		setDisplayName();

		if (newPolicy)
		{
			if (StringUtils.isEmpty(_name))
			{
				addError("name", "common.policy.notExist");
			}
			else
			{
				// A new name that already exists is rejected rather than overwriting the stored
				// policy.
				final T checkMO = getManagedObject(adapter);

				if (checkMO != null)
				{
					addCommonError("name", ResourceBundleWrapper.LOGGING.getString("ABSMGR_NAME_CONFLICT", _name));
				}
				else
				{
					try
					{
						_mo.setDisplayName(_name);
						_mo.setReferenceName(_name);
					}
					catch (final Exception e)
					{
						addCommonError("name", e.getMessage());
					}
				}
			}
		}

		final String labstr = this.labels;

		try
		{
			_mo.setLabels(WebUtils.getLabelList(labstr));
		}
		catch (ValidationException e)
		{
			addCommonError("labels", e.getMessage());
		}

		// Runs even after earlier errors, so subclasses see the object in a partly validated
		// state, but the object is only stored when the error map stays empty.
		saveInternal(_mo);

		if (errors.isEmpty())
		{
			try
			{
				adapter.save(_mo);

				if (newPolicy)
				{
					this.newPolicy = false;
				}

				addMessage("policy.saveSucceeded");
			}
			catch (final Exception ex)
			{
				addError("global", new ResourceMessage("common.msg", ex.getMessage()));
			}
		}
	}

	private T getManagedObject(final ManagedObjectAdapter<T> adapter)
	{
		T check = null;

		try
		{
			check = adapter.get(_name);
		}
		catch (final ManagerException e)
		{
			LOG.error("Failed to obtain managed object", e);
		}

		return check;
	}

	protected void setDisplayName()
	{
		// nothing to do by default
	}

	/**
	 * Add a common error to the error list.
	 * @param aKey The model key
	 * @param aMessageKey The message text
	 */
	protected void addCommonError(final String aKey, final String aMessageKey)
	{
		addError(aKey, new ResourceMessage("common.msg", aMessageKey));
	}

	/**
	 * Add an error to the error list.
	 * @param key The model key
	 * @param message The message key
	 */
	protected void addError(final String key, final String message)
	{
		addError(key, new ResourceMessage(message));
	}

	protected void addError(final String key, final String messageKey, final Object ... arguments)
	{
		addError(key, new ResourceMessage(messageKey, arguments));
	}

	/**
	 * Add an error to the error list.
	 * @param key The model key
	 * @param message The ResourceMessage
	 */
	protected void addError(final String key, final ResourceMessage message)
	{
		// Only one error is kept per key; a later error for the same field replaces the earlier
		// one.
		this.errors.put(key, message);
	}

	/**
	 * Test for error messages to display.
	 * @return true if no errors should be rendered
	 */
	protected final boolean errorsIsEmpty()
	{
		return this.errors.isEmpty();
	}

	/**
	 * Add an message to the local collection.
	 * @param message A message
	 */
	protected void addMessage(final String message)
	{
		this.messages.add(new ResourceMessage(message));
	}

	@AfterRender
	void afterRender()
	{
		// Don't display messages after the first render.
		this.errors.clear();
		this.messages.clear();
	}

	/**
	 * Subclasses create objects that can be persisted via an adapter
	 * @return An new instance of the managed object
	 */
	public abstract T createNewManagedObject();

	/**
	 * Subclasses return the managed object adapter
	 * @return An instance of the adapter
	 */
	public abstract ManagedObjectAdapter<T> getAdapter();

	/**
	 * Subclasses return the page navigation to return to after saving in an Edit
	 * page. Generally, the list page is returned as the save forward.
	 * @return The save forward
	 */
	public abstract Object getSaveForward();

	/**
	 * Subclasses update the properties that are specific to their managed object type.
	 * @param mo The saved managed object
	 */
	public abstract void saveInternal(final T mo);

	public T getManagedObject()
	{
		return this._mo;
	}

	public void setManagedObject(final T mo)
	{
		this._mo = mo;
	}

	public void setName(final String name)
	{
		this._name = name;
	}

	public String getName()
	{
		return this._name;
	}
}
