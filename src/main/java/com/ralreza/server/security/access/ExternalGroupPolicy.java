package com.ralreza.server.security.access;

import com.ralreza.license.Feature;
import com.ralreza.server.ValidationException;
import com.ralreza.util.resources.ResourceBundleWrapper;

@com.ralreza.annotation.DetailLink(format = "javascript:;")
@com.ralreza.annotation.ListLink(format = "javascript:;")
@com.ralreza.annotation.DisplayType(key = "GROUP_POLICY_TYPE")
public abstract class ExternalGroupPolicy extends GroupPolicy
{

    /**
     * Separator placed between a store prefix and a group name when a deployment-wide group name
     * is built.
     */
    public static final String GROUP_NAME_DELIMITER = "-";


    private final Feature _feature;


    /**
     * Constructor may only be invoked via subclasses.
     */
    protected ExternalGroupPolicy(Feature feature)
    {
        _feature = feature;
    }


    /**
     * Membership of an external group comes from its user store, so every local add is rejected;
     * final keeps subclasses from reopening it.
     */
    @Override
    public final void addUser(UserPolicy user) throws ValidationException
    {
        // Disallow modification of users when external
        throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("GROUP_POLICY_EXTERNAL_MOD"));
    }


    /**
     * Same rule as addUser: nested groups of an external group cannot be edited locally.
     */
    public final void addGroup(GroupPolicy group) throws ValidationException
    {
        // Disallow modification of groups when external
        throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("GROUP_POLICY_EXTERNAL_MOD"));
    }


    @Override
    public ExternalGroupPolicy clone()
    {
        // The narrowing cast holds because super.clone() keeps the runtime class, which is always
        // a subclass of this type.
        return (ExternalGroupPolicy) super.clone();
    }


    @Override
    public final boolean isExternal()
    {
        return true;
    }


    /**
     * Returns the deployment-local name of the {@link GroupPolicy}'s user
     * store. The name should be unique to each store.
     * 
     * @return The name of the user store
     */
    @Override
    public abstract String getGroupPrefix();


    /**
     * The feature passed at construction; a subclass that passes null makes this return null.
     */
    public Feature getLicensableFeature()
    {
        return _feature;
    }


    @Override
    public String[] getLinkParams()
    {
        // The link carries exactly one parameter, the external reference name.
        return new String[] { getExternalReferenceName() };
    }

}
