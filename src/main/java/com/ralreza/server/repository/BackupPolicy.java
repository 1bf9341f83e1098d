package com.ralreza.server.repository;

import com.ralreza.annotation.DetailLink;
import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.ListLink;
import com.ralreza.server.BaseManagedObject;
import com.ralreza.util.LocalizableEnum;
import com.ralreza.util.StringUtils;
import com.ralreza.util.resources.ResourceBundleWrapper;

/**
 * Where the configuration is backed up to: an FTP server, an SFTP or Amazon S3 remote policy, or a
 * database. The password is never handed out: a stored one shows as {@link #HIDDEN_PASSWORD}.
 */
@DisplayType(key = "BACKUP_POLICY_TYPE")
@DetailLink(format = "/webadmin/backup/Policy/%s")
@ListLink(format = "/webadmin/backup/Policies")
public class BackupPolicy extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    /**
     * What {@link #getPassword()} gives when a password is stored.
     */
    public static final String HIDDEN_PASSWORD = "HIDDEN_PASSWORD";

    /**
     * The kinds of backup target.
     */
    public enum Target implements LocalizableEnum<Target>
    {
        /**
         * Each id has to stay with its target when constants are added or reordered, since getId()
         * hands out these ids and not the ordinals.
         */
        FTP_SERVER(0, "backup.target.ftp"),
        SFTP_SERVER(1, "backup.target.sftp"),
        AMAZON_S3(2, "backup.target.s3"),
        DATABASE(3, "backup.target.database");

        private final int _id;
        private final String _messageKey;

        private Target(int id, String messageKey)
        {
            _id = id;
            _messageKey = messageKey;
        }

        @Override
        public String getMessageKey()
        {
            return _messageKey;
        }

        @Override
        public int getId()
        {
            return _id;
        }

        /**
         * @return the target's name in the console's language
         */
        public String getMessageValue()
        {
            // Looked up on each call rather than kept in the constant.
            return ResourceBundleWrapper.WEBADMIN.getString(_messageKey);
        }
    }

    /**
     * A new policy targets an FTP server until another target is set.
     */
    private Target _target = Target.FTP_SERVER;
    private String _server;
    private String _username;
    private String _password;
    private String _directory;
    /**
     * Changing the target clears none of these fields, so names set for another target stay in
     * place.
     */
    private String _sftpRemotePolicy;
    private String _amazonS3Policy;
    private String _amazonS3Bucket;
    private String _databasePolicy;

    public Target getTarget()
    {
        return _target;
    }

    public void setTarget(Target target)
    {
        _target = target;
    }

    public String getServer()
    {
        return _server;
    }

    public void setServer(String server)
    {
        _server = server;
    }

    public String getUsername()
    {
        return _username;
    }

    public void setUsername(String username)
    {
        _username = username;
    }

    /**
     * @return {@link #HIDDEN_PASSWORD} when a password is stored, otherwise null
     */
    public String getPassword()
    {
        // The caller learns only whether a password is stored, never its text. A blank stored
        // password reads as none and gives null.
        return StringUtils.isBlank(_password) ? null : HIDDEN_PASSWORD;
    }

    /**
     * @return the stored password itself, which the console only uses to log in to the server
     */
    public String getStoredPassword()
    {
        return _password;
    }

    /**
     * Stores the text as given, HIDDEN_PASSWORD included. A caller that sends back what
     * getPassword() returned would replace the real password with the placeholder.
     */
    public void setPassword(String password)
    {
        _password = password;
    }

    public String getDirectory()
    {
        return _directory;
    }

    public void setDirectory(String directory)
    {
        _directory = directory;
    }

    /**
     * @return the name of the SFTP remote policy
     */
    public String getSftpRemotePolicy()
    {
        return _sftpRemotePolicy;
    }

    public void setSftpRemotePolicy(String sftpRemotePolicy)
    {
        _sftpRemotePolicy = sftpRemotePolicy;
    }

    /**
     * @return the name of the Amazon S3 remote policy
     */
    public String getAmazonS3Policy()
    {
        return _amazonS3Policy;
    }

    public void setAmazonS3Policy(String amazonS3Policy)
    {
        _amazonS3Policy = amazonS3Policy;
    }

    public String getAmazonS3Bucket()
    {
        return _amazonS3Bucket;
    }

    public void setAmazonS3Bucket(String amazonS3Bucket)
    {
        _amazonS3Bucket = amazonS3Bucket;
    }

    /**
     * @return the name of the database policy
     */
    public String getDatabasePolicy()
    {
        return _databasePolicy;
    }

    public void setDatabasePolicy(String databasePolicy)
    {
        _databasePolicy = databasePolicy;
    }
}
