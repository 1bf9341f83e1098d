/*
 * Detail page for a backup policy whose form changes with the chosen target: FTP server, SFTP
 * server, Amazon S3 or database. setupRender builds the select models and copies the name,
 * password and target from the policy. Choosing a target updates the policy and, on Ajax requests,
 * re-renders the zone holding the block returned by getSelectBlock. saveInternal checks only the
 * fields of the current target and records problems through addError. test reuses saveInternal
 * before connecting to an FTP server to prove that the login and directory work.
 */
package com.ralreza.web.tapestry.pages.backup;

import com.ralreza.server.ValidationException;
import com.ralreza.server.database.DatabaseManager;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.server.listener.CommunicationManager;
import com.ralreza.server.listener.PolicyNotFoundException;
import com.ralreza.server.listener.s3.S3RemotePolicy;
import com.ralreza.server.listener.sftp.SftpRemotePolicy;
import com.ralreza.server.repository.BackupPolicy;
import com.ralreza.server.repository.BackupPolicyAdapter;
import com.ralreza.util.NameComparators;
import com.ralreza.util.CompareUtils;
import com.ralreza.util.validation.ResourceValidator;
import com.ralreza.util.NetworkUtils;
import com.ralreza.web.Localizable;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.base.PolicyPage;
import com.ralreza.web.tapestry.data.ResourceMessage;
import com.ralreza.web.tapestry.internal.LocalizableSelectModel;
import com.ralreza.web.tapestry.internal.ManagedObjectSelectModel;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;

/**
 * Displays backup policy details page.
 */
public final class Policy extends PolicyPage<BackupPolicy>
{
    /**
     * Upper limit, in characters, for the FTP username, directory and a newly typed password;
     * checked by validateLength.
     */
    private final static int MAX_FIELD_VALUE_LENGTH = 255;

    /**
     * How long the test waits to connect to the FTP server, and for each of its answers, in
     * milliseconds.
     */
    private final static int TEST_TIMEOUT = 10000;

    /**
     * Built fresh in every setupRender from all Target values and not persisted, unlike the other
     * select models.
     */
    @Property
    private SelectModel targets;

    /**
     * Persisted across requests but still rebuilt and re-sorted in every setupRender.
     */
    @Property
    @Persist
    private SelectModel sftpRemotePolicies;

    @Property
    @Persist
    private SelectModel s3RemotePolicies;

    @Property
    private String displayName;

    @Property
    private String password;

    @Inject
    private Block sftpBlock;

    @Inject
    private Block databaseBlock;

    @Inject
    private Block ftpBlock;

    @Inject
    private Block s3Block;

    @InjectComponent
    private Zone selectBlockZone;

    /**
     * Target whose block is shown. It is set from the policy at each render and by
     * onValueChangedFromTarget, and is persisted so that an Ajax zone render sees the latest
     * choice.
     */
    @Persist
    private BackupPolicy.Target selectTarget;

    @Inject
    private Request request;

    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;

    /**
     * Database policy names, sorted case-insensitively in setupRender and persisted between
     * requests.
     */
    @Property
    @Persist
    private String[] databasePolicies;

    @Override
    public ManagedObjectAdapter<BackupPolicy> getAdapter()
    {
        return new BackupPolicyAdapter();
    }

    @Override
    public BackupPolicy createNewManagedObject()
    {
        return new BackupPolicy();
    }

    @Override
    public Object getSaveForward()
    {
        return Policies.class;
    }

    /**
     * Copies the page's displayName field into the base page's name.
     */
    @Override
    protected void setDisplayName()
    {
        setName(displayName);
    }

    /**
     * Errors accumulate through addError, and every applicable check runs even after an earlier
     * one fails. The one exception is a missing target, which throws IllegalArgumentException
     * instead of recording an error. Only the block for the current target is checked, so fields
     * belonging to other targets are ignored.
     */
    @Override
    public void saveInternal(BackupPolicy policy)
    {
        // Name
        if (StringUtils.isEmpty(displayName))
        {
            this.addError("displayName", "common.error.required");
        }
        else
        {
            try
            {
                policy.setDisplayName(displayName);
            }
            catch (ValidationException e)
            {
                // The ValidationException message from the policy is shown as the field error
                // text.
                this.addError("displayName", new ResourceMessage("common.msg", e.getMessage()));
            }
        }

        BackupPolicy.Target targetEnum = policy.getTarget();
        if (targetEnum == null)
        {
            throw new IllegalArgumentException("Target cannot be null");
        }
        
        CommunicationManager cm = CommunicationManager.getInstance();

        switch (targetEnum)
        {
            case FTP_SERVER:
                {
                    String server = policy.getServer();
                    if (StringUtils.isBlank(server))
                    {
                        this.addError("server", "common.error.required");
                    }
                    else if (!NetworkUtils.isValidHost(server))
                    {
                        this.addError("server", "common.error.invalidHost");
                    }

                    String un = policy.getUsername();
                    if (StringUtils.isBlank(un))
                    {
                        this.addError("username", "common.error.required");
                    }
                    
                    
                    // Runs even when the username is blank. A null value counts as length 0 here,
                    // so it adds no second error.
                    validateLength("username", un, MAX_FIELD_VALUE_LENGTH);
                    
                    String dir = policy.getDirectory();
                    
                    validateLength("directory", dir, MAX_FIELD_VALUE_LENGTH);

                    // An empty directory skips the URL check completely.
                    if (!StringUtils.isEmpty(dir))
                    {
                        // form FTP URL and try to parse it                            
                        if (!dir.startsWith("/"))
                        {
                            dir = "/" + dir;
                        }
                        
                        try
                        {
                            URL ftpUrl = new URL("ftp", server, dir);                             
                            // Both the URL constructor and the resource validator can reject the
                            // result. Any of the three caught exception types becomes one
                            // invalidDirectory error on the directory field.
                            ResourceValidator.URL.validate(ftpUrl.toString());
                        }
                        catch (URISyntaxException | MalformedURLException | IllegalArgumentException e)
                        {
                            this.addError("directory", new ResourceMessage(
                                                "system.configuration.backup.invalidDirectory", policy.getDirectory())
                            );
                        }
                    }

                    // A value equal to the HIDDEN_PASSWORD literal counts as unchanged and is not
                    // stored. Any other value is length-checked and then passed to setPassword,
                    // even if that check fails.
                    if (isUserEnteredPassword(password))
                    {                       
                        validateLength("password", password, MAX_FIELD_VALUE_LENGTH);                        
                        policy.setPassword(password);
                    }
                }
                break;

            case SFTP_SERVER:
                {
                    String sp = policy.getSftpRemotePolicy();

                    if (StringUtils.isEmpty(sp))
                    {
                        this.addError("sftpRemotePolicy", "common.error.required");
                    }
                    else
                    {
                        SftpRemotePolicy rp;
                        try
                        {
                            rp = cm.getPolicy(sp, SftpRemotePolicy.class);
                        }
                        catch (PolicyNotFoundException ex)
                        {
                            rp = null;
                        }

                        // A name that the communication manager does not know, whether it throws
                        // PolicyNotFoundException or returns null, gives the same invalid-policy
                        // error.
                        if (rp == null)
                        {
                            this.addError("sftpRemotePolicy", "system.configuration.backup.error.sftpRemotePolicyInvalid");
                        }
                    }
                }
                break;

            case AMAZON_S3:
                {
                    String s3policy = policy.getAmazonS3Policy();

                    if (StringUtils.isEmpty(s3policy))
                    {
                        this.addError("amazonS3Policy", "common.error.required");
                    }
                    else
                    {
                        S3RemotePolicy rp;
                        try
                        {
                            rp = cm.getPolicy(s3policy, S3RemotePolicy.class);
                        }
                        catch (PolicyNotFoundException ex)
                        {
                            rp = null;
                        }

                        if (rp == null)
                        {
                            this.addError("amazonS3Policy", "system.configuration.backup.error.s3RemotePolicyInvalid");
                        }
                    }

                    // The bucket is required whether or not the S3 policy name resolved, so both
                    // errors can appear together.
                    String bucket = policy.getAmazonS3Bucket();

                    if (StringUtils.isBlank(bucket))
                    {
                        this.addError("amazonS3Bucket", "common.error.required");
                    }
                }
                break;

            case DATABASE:
                {
                    String destDb = policy.getDatabasePolicy();

                    if (StringUtils.isEmpty(destDb))
                    {
                        this.addError("databasePolicy", "common.error.required");
                    }
                    else
                    {
                        DatabaseManager dm = DatabaseManager.getInstance();

                        // Reached only with a non-empty name, so in effect this checks that
                        // DatabaseManager can resolve the named database policy.
                        if (StringUtils.isEmpty(destDb) || dm.getDatabasePolicy(destDb) == null)
                        {
                            this.addError("databasePolicy", "system.configuration.backup.error.invalidDatabase");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Compares against the literal HIDDEN_PASSWORD; equality means the form still holds that
     * literal rather than a new password.
     */
    private final boolean isUserEnteredPassword(String password)
    {
        return !CompareUtils.isEqual("HIDDEN_PASSWORD", password);
    }
    
    /**
     * Records a valueTooLong error carrying maxLen as its argument. For example, a 256-character
     * username with maxLen 255 adds an error quoting "255", while exactly 255 characters passes.
     */
    final private void validateLength(String fieldName, String fieldValue, int maxLen)
    {
        int strLen = fieldValue == null ? 0 : fieldValue.length();
        
        if (strLen > maxLen)
        {
            addError(fieldName, new ResourceMessage("system.configuration.backup.valueTooLong", Integer.toString(maxLen)));
        }
    }

    @Override
    public void clear()
    {
    }

    /**
     * Builds the select models every time the page renders; the remote policy lists are sorted by
     * display name and the database names are sorted with NameComparators.CASE_INSENSITIVE.
     */
    @Override
    protected final void setupRender()
    {
        // The base page's setup runs first, before the policy is read through getBackupPolicy.
        super.setupRender();
        BackupPolicy policy = getBackupPolicy();

        CommunicationManager cm = CommunicationManager.getInstance();

        SftpRemotePolicy[] sftpPolicies = cm.getPolicies(SftpRemotePolicy.class);
        WebUtils.sortByProperty(sftpPolicies, SftpRemotePolicy.class, "displayName", true);

        sftpRemotePolicies = new ManagedObjectSelectModel(sftpPolicies);
        
        S3RemotePolicy[] s3Policies = cm.getPolicies(S3RemotePolicy.class);
        WebUtils.sortByProperty(s3Policies, S3RemotePolicy.class, "displayName", true);

        s3RemotePolicies = new ManagedObjectSelectModel(s3Policies);

        // Sorted in place with a case-insensitive comparator, so names that differ only in case
        // are ordered as equal.
        databasePolicies = DatabaseManager.getInstance().getDatabasePolicyNames();
        Arrays.sort(databasePolicies, NameComparators.CASE_INSENSITIVE);
        
        // Each Target constant is wrapped with its message key so that the select shows localized
        // labels, in enum declaration order.
        List targetList = new ArrayList();

        for (BackupPolicy.Target t : BackupPolicy.Target.values())
        {
            targetList.add(new Localizable(t.getMessageKey(), t));
        }

        targets = new LocalizableSelectModel(targetList);

        String pass = policy.getPassword();

        // A blank stored password leaves the password field as it was, instead of overwriting it
        // with the blank value.
        if (!StringUtils.isBlank(pass))
        {
            password = pass;
        }

        displayName = policy.getDisplayName();
        
        // Resets the shown block to the policy's target at each full render.
        selectTarget = policy.getTarget();
    }

    public final BackupPolicy getBackupPolicy()
    {
        return this.getManagedObject();
    }

    public void onSelectedFromTest()
    {
        // Marks the submission as a test, so the base page can run test instead of a save.
        this.setSelectedAction(WebUtils.Action.TEST);
    }

    /**
     * Tests the target as the form holds it. Its fields are checked first, as saving checks them;
     * an FTP server is then logged in to and changed to the directory. The other targets name
     * remote policies that no screen of this version creates, so their check has already failed.
     */
    @Override
    public void test()
    {
        BackupPolicy policy = getBackupPolicy();
        // Runs the same checks as a save. For FTP, this also hands a typed password to setPassword
        // before the connection is built.
        saveInternal(policy);
        if (errorsIsEmpty() && policy.getTarget() == BackupPolicy.Target.FTP_SERVER)
        {
            // A null directory becomes empty and then "/", so the login is still tried against the
            // root.
            String directory = StringUtils.defaultString(policy.getDirectory());
            try
            {
                // Builds an FTP URI with username:storedPassword as user info and port -1 for the
                // default port. The path gets a leading slash if needed plus the RFC 1738
                // ";type=d" typecode, so directory "backups" becomes "/backups;type=d", which asks
                // for a directory listing.
                URLConnection connection = new URI("ftp", policy.getUsername() + ":" + StringUtils.defaultString(policy.getStoredPassword()),
                        policy.getServer(), -1, (directory.startsWith("/") ? "" : "/") + directory + ";type=d", null, null)
                        .toURL().openConnection();
                // Both timeouts are 10000 milliseconds: one for the connect and one for each read.
                connection.setConnectTimeout(TEST_TIMEOUT);
                connection.setReadTimeout(TEST_TIMEOUT);
                // Opening and at once closing the input stream forces the connection, login and
                // directory change. Reaching the next line means the test succeeded.
                connection.getInputStream().close();
                addMessage("backup.testSucceeded");
            }
            catch (IOException | URISyntaxException e)
            {
                WebUtils.log(e);
                // The failure is shown as a global error naming the exception's simple class name
                // and its message.
                addError("global", "backup.testFailed", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Returns the block for the persisted selectTarget, or null when no target is chosen, so the
     * zone then renders nothing.
     */
    public Object getSelectBlock()
    {
        if (this.selectTarget == null)
        {
            return null;
        }

        switch (this.selectTarget)
        {
            case FTP_SERVER:
                return ftpBlock;

            case SFTP_SERVER:
                return sftpBlock;

            case AMAZON_S3:
                return s3Block;

            case DATABASE:
                return databaseBlock;
        }

        return null;
    }

    /**
     * Updates both the persisted selection and the policy's target, so a later setupRender keeps
     * the choice.
     */
    public void onValueChangedFromTarget(BackupPolicy.Target target)
    {
        this.selectTarget = target;
        this.getBackupPolicy().setTarget(target);
        // On an Ajax request, only the zone holding the target block is re-rendered. Otherwise,
        // the normal page render follows.
        if (request.isXHR())
        {
            ajaxResponseRenderer.addRender(selectBlockZone);
        }
    }
}
