package com.ralreza.web.tapestry.base;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagedObjectDescriptor;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.util.ManagedObjectUtil;
import com.ralreza.util.LinkEncoder;
import com.ralreza.util.StringUtils;
import com.ralreza.web.Label;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.data.ResourceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.PageReset;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Cookies;
import org.apache.tapestry5.services.Request;

/**
 * A base class used by policies lists in Tapestry.
 *
 * @param <T> A managed object type
 */
public abstract class PoliciesPage<T extends ManagedObject>
{
	@Inject
	private Cookies cookies;

	@Inject
	private Request request;

	private static final String COOKIE_SEARCH_NAME = "CacheListSearch";
	private static final String COOKIE_SCOPE_NAME = "CacheListScope";

	/**
	 * The array of managed objects
	 */
	@Persist
	private T[] policies;

	/**
	 * The current managed object
	 */
	private T policy;

	/**
	 * The index of the current label
	 */
	private int index;

	/**
	 * The index of the Select component within the rows
	 */
	private int selectRow;

	@Property
	@Persist
	private String searchScope;

	@Property
	@Persist
	private String search;

	/**
	 * The list of label/policy pairs to display
	 */
	@Property
	@Persist
	private List<Label<T>> list;

	/**
	 * The comma delimited list of labels
	 */
	@Property
	@Persist
	private String labels;

	/**
	 * The current label
	 */
	@Property
	private Label<T> label;

	/**
	 * The list of selected policies
	 */
	@Property
	private final List<String> selected = new ArrayList<String>();

	@Property
	private final List<ResourceMessage> errors = new ArrayList<ResourceMessage>();

	@Property
	private final List<ResourceMessage> messages = new ArrayList<ResourceMessage>();


	private WebUtils.Action _action;

	@Inject
	private ComponentResources _componentResources;

	/**
	 * Getter to display the checked or unchecked check box.
	 * The "selected" collection will be checked for the managed object in each row.
	 * @return true if the policy is checked
	 */
	public boolean getChecked()
	{
		ManagedObjectDescriptor moId = ManagedObjectDescriptor.create(policy);

		// An entry is bare after an action, and carries the row's label until then.
		return selected.contains(moId.toSerializedString())
				|| selected.contains(moId.toSerializedString() + "&label=" + LinkEncoder.encode(label.getName()));
	}

	/**
	 * Getter to add vertical space to separate labels. Space is added above each label, except the first.
	 * @return true if it should add space
	 */
	public boolean getAddSpacer()
	{
		return index > 0;
	}

	/**
	 * Setter to call when a check box has been checked or unchecked.
	 * The "selected" collection will be updated if necessary in the appropriate manner.
	 * @param checked The parameter set when the checkbox is checked
	 */
	public void setChecked(final boolean checked)
	{
		Label<T> current = list.get(index);// call off list of labels

		// Uses index and selectRow from the current loop iteration to find the policy of the
		// checkbox being submitted.
		String id = ManagedObjectDescriptor.create(current.getItems().get(selectRow)).toSerializedString();
		// add label as parameter
		String entry = id + "&label=" + LinkEncoder.encode(current.getName());

		// An entry kept bare by the last action gives way to the row's own entry.
		selected.remove(id);
		if (checked)
		{
			if (!selected.contains(entry))
			{
				selected.add(entry);
			}
		}
		else
		{
			selected.remove(entry);
		}
	}


	/**
	 * Drops persisted values such as the policies, search and labels list when the page is reset.
	 */
	@PageReset
	void resetPage()
	{
		_componentResources.discardPersistentFieldChanges();
	}


	@SetupRender
	protected void setupRender()
	{
		// Reloaded on every render, so the list always reflects the adapter's current objects.
		policies = getAdapter().getAll();

		WebUtils.sortByProperty(policies, ManagedObject.class, "displayName", true);

		final String search = this.cookies.readCookieValue(COOKIE_SEARCH_NAME);
		final String scope = this.cookies.readCookieValue(COOKIE_SCOPE_NAME);

		if (StringUtils.isEmpty(scope))
		{
			this.searchScope = "";
		}
		else
		{
			this.searchScope = scope;
		}

		if (StringUtils.isEmpty(search))
		{
			this.search = "";
		}
		else
		{
			this.search = search;
		}

		populateLabelsList();
	}

	/**
	 * Populate the list of labels and policy pairs for display.
	 */
	void populateLabelsList()
	{
		Map<String, ArrayList<T>> labelMap = getLabelMap();

		boolean isFirst = true;

		ArrayList<Label<T>> listNew = new ArrayList<Label<T>>();
		StringBuilder sb = new StringBuilder();
		List<String> scope = WebUtils.getLabelList(searchScope);

		for (Map.Entry<String, ArrayList<T>> entry : labelMap.entrySet())
		{
			// A label is shown when the scope is empty or names it among its comma-separated
			// labels. Every label still goes into the comma list below.
			if (scope == null || scope.contains(entry.getKey()))
			{
				Label<T> lbl = new Label();

				lbl.setName(entry.getKey());
				lbl.setItems(entry.getValue());

				listNew.add(lbl);
			}

			if (sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(entry.getKey());
		}

		// The map is a HashMap with no order, so sorting by name is what gives a stable display
		// order.
		WebUtils.sortByProperty(listNew, Label.class, "name", true);
		this.list = listNew;
		this.labels = sb.toString();
	}

	@OnEvent(value="selected", component = "new")
	Object onSelectedFromNew()
	{
		PolicyPage<T> page = getPolicyPage();

		page.reset();

		return page;
	}

	/**
	 * Getter for the current policy.
	 * @return the current policy
	 */
	public T getPolicy()
	{
		return this.policy;
	}

	/**
	 * Setter for the current policy.
	 * @param policy the new policy
	 */
	public void setPolicy(final T policy)
	{
		this.policy = policy;
	}

	@OnEvent(value = "selected", component = "delete")
	void onSelectedFromDelete()
	{
		_action = WebUtils.Action.DELETE;
	}

	@OnEvent(value = "selected", component = "enable")
	void onSelectedFromEnable()
	{
		_action = WebUtils.Action.ENABLE;
	}

	@OnEvent(value = "selected", component = "disable")
	void onSelectedFromDisable()
	{
		_action = WebUtils.Action.DISABLE;
	}

	Object onSubmit()
	{
		this.errors.clear();
		this.messages.clear();

		// Cookies are written only when the field came in this request, so a submit without it
		// keeps the earlier stored value.
		if (this.request.getParameter("searchScope") != null)
		{
			// On Save, write cookies.
			this.cookies.getBuilder(COOKIE_SCOPE_NAME, this.searchScope).write();
		}

		if (this.request.getParameter("search") != null)
		{
			this.cookies.getBuilder(COOKIE_SEARCH_NAME, this.search).write();
		}
		if (this.selected.isEmpty())
		{
			if (_action != null)
			{
				addError("common.error.nothingSelected");
			}
		}
		// A search only searches.
		else if (_action != null)
		{
			final List<String> successfulRemove = new ArrayList<String>(selected.size());
			final ManagedObjectAdapter<T> workingAdapter = getAdapter();

			for (String serializeManagedObject : selected)
			{
				try
				{
					final ManagedObjectDescriptor moId = ManagedObjectDescriptor.fromSerializedString(serializeManagedObject);
					final String targetRefName = moId.getManagedObjectReferenceName();
					// The descriptor is recorded before the action runs, so it counts as handled
					// even if a later step in this try block throws or the object no longer
					// exists.
					successfulRemove.add(serializeManagedObject);

					if (WebUtils.Action.DELETE == _action)
					{
						workingAdapter.delete(targetRefName);
						continue;
					}
					else if (WebUtils.Action.CLEAR == _action)
					{
						// clearing is only possible for some policies
						clear(targetRefName);
						continue;
					}

					final T managedObject = workingAdapter.get(targetRefName);

					if (managedObject == null)
					{
						errors.add(new ResourceMessage("common.named.policy.notExist", targetRefName));
						continue;
					}

					// other operations will be available for all subclasses
					this.updateManagedObject(managedObject, _action);
					workingAdapter.save(managedObject);
				}
				catch (Exception ex)
				{
					WebUtils.log(ex);
					addError(ex.getMessage());
				}
			}

			// DELETE drops the handled entries from the selection.
			switch (_action)
			{
				case DELETE :
				{
					selected.removeAll(successfulRemove);
					break;
				}
				// Handled entries are re-added in reserialized form, without duplicates, so they
				// stay checked but no longer carry the appended label parameter.
				default :
				{
					// update list items to match the successfully modified policies
					selected.removeAll(successfulRemove);
					for (String serializeManagedObject : successfulRemove)
					{
						final String newSerialzeString = ManagedObjectDescriptor.fromSerializedString(serializeManagedObject).toSerializedString();
						if (!selected.contains(newSerialzeString))
						{
							selected.add(newSerialzeString);
						}
					}
				}
			}
		}

		return this;
	}

	/**
	 * Errors and messages exist for one render only and are not shown again on refresh.
	 */
	@AfterRender
	void afterRender()
	{
		// Don't display messages after the first render.
		this.errors.clear();
		this.messages.clear();
	}

	public abstract void updateManagedObject(T managedObject, WebUtils.Action action);

	/**
	 * Return the managed object adapter.
	 * @return the managed object adapter
	 */
	public abstract ManagedObjectAdapter<T> getAdapter();

	/**
	 * Get the managed object page for creating/updating policies.
	 * @return The object page
	 */
	public abstract PolicyPage<T> getPolicyPage();

	/**
	 * Only for policies that support such capabilities, this is executed on selected rows.
	 * @param targetRefName
	 */
	public abstract void clear(final String targetRefName);

	/**
	 * Add an error message to the local collection.
	 * @param key A message key
	 */
	public void addError(final String key)
	{
		addError(new ResourceMessage(key));
	}

	/**
	 * Add an error message to the local collection.
	 * @param msg A resource message
	 */
	public void addError(final ResourceMessage msg)
	{
		this.errors.add(msg);
	}

	/**
	 * Add an message to the local collection.
	 * @param message A message
	 */
	public void addMessage(final String message)
	{
		addMessage(new ResourceMessage(message));
	}

	/**
	 * Add an message to the local collection.
	 * @param message A resource message
	 */
	public void addMessage(final ResourceMessage message)
	{
		this.messages.add(message);
	}

	/**
	 * @return the policies
	 */
	public final T[] getPolicies()
	{
		return this.policies;
	}

	/**
	 * @param policies the policies to set
	 */
	public final void setPolicies(final T[] policies)
	{
		this.policies = policies;
	}

	/**
	 * @return the index
	 */
	public final int getIndex()
	{
		return this.index;
	}

	/**
	 * @param index the index to set
	 */
	public final void setIndex(final int index)
	{
		this.index = index;
	}

	/**
	 * Get the index of the Select component for the rows. This is set to a parameter so that tapestry monitors
	 * its value.
	 * @return The rowIndex parameter
	 */
	public int getSelectRow()
	{
		return this.selectRow;
	}

	/**
	 * Set the index of the Select component for the rows.
	 * @param selectRow the rowIndex parameter
	 */
	public void setSelectRow(int selectRow)
	{
		this.selectRow = selectRow;
	}

	/**
	 * Constructs and returns a map of Managed objects using labels as the map keys
	 * @return Map with labels as the key and managed objects as the value
	 */
	public Map<String, ArrayList<T>> getLabelMap()
	{
		// this is the default label to use if the policy has no labels.
		String NO_LABELS = WebUtils.lookupMessage("noLabels");

		Map<String, ArrayList<T>> treeMap = new HashMap<String, ArrayList<T>>();

		for (T policy : this.policies)
		{
			// Only policies matching the search text go into the map; a policy with several labels
			// is added under each one.
			if (ManagedObjectUtil.matchesSearch(search, policy))
			{
				if (policy.getLabels() == null || policy.getLabels().size() < 1)
				{
					addLabel(NO_LABELS, policy, treeMap);
				}
				else
				{
					for (String labelKey : policy.getLabels())
					{
						addLabel(labelKey, policy, treeMap);
					}
				}
			}
		}

		return treeMap;
	}

	/**
	 * Adds a label key and policy value to the map. The policy will either be added
	 * to an existing key if the label has been used previously or will be added
	 * to a new key if it is a label that has not yet been used.
	 * Mutator method used when creating a label map for group view mode on managed object list pages.
	 * @param labelKey A label
	 * @param policy A managed policy
	 * @param map The map for collecting labels, lists, and policies into key and pairs
	 */
	public void addLabel(final String labelKey, final T policy, final Map<String, ArrayList<T>> map)
	{
		if (map.get(labelKey) != null)
		{
			map.get(labelKey).add(policy);
		}
		else
		{
			ArrayList<T> tempArrayList = new ArrayList<T>();
			tempArrayList.add(policy);
			map.put(labelKey, tempArrayList);
		}
	}

	/**
	 * Sets the action to perform on the selected policies.
	 * @param a the action to perform
	 */
	public void setSelectedAction(WebUtils.Action a)
	{
		_action = a;
	}
}
