/*
 * Stand-in for the Luna HSM (a device): a software token in one slot. Its slot, token label,
 * serial number, partition password and object limit come from settings (luna.slot,
 * luna.token.label, luna.token.serial, luna.partition.password, luna.max.objects); its objects
 * live in the PKCS#12 file named by luna.keystore.file, read with the partition password. The
 * token's objects can be counted and its "Luna" key store opened only after a login with the
 * right label (or slot) and password.
 */
package com.chrysalisits.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;

/**
 * The token and its login session.
 */
public final class LunaTokenManager
{
    private static final LunaTokenManager INSTANCE = new LunaTokenManager();

    private static boolean debugMode;

    private int _loginSlot;
    private String _password;
    private boolean _secretKeysExtractable;

    private LunaTokenManager()
    {
    }

    public static LunaTokenManager getInstance()
    {
        return INSTANCE;
    }

    public static void SetDebugMode(boolean debug)
    {
        debugMode = debug;
    }

    public static boolean DebugMode()
    {
        return debugMode;
    }

    static int slot()
    {
        return Integer.getInteger("luna.slot", 1);
    }

    static String file()
    {
        return System.getProperty("luna.keystore.file", "data/luna.p12");
    }

    public int GetLoginSlot()
    {
        return _loginSlot;
    }

    public boolean SecretKeysAreExtractable()
    {
        return _secretKeysExtractable;
    }

    public void SetSecretKeysExtractable(boolean extractable)
    {
        _secretKeysExtractable = extractable;
    }

    /**
     * @return 0: the software token runs in no FIPS mode
     */
    public long GetCurrentFIPSSetting()
    {
        return 0L;
    }

    public int getMaxObjectCount()
    {
        return Integer.getInteger("luna.max.objects", 100);
    }

    /**
     * @return the number of objects on the token
     * @throws ProviderException when no one is logged in
     */
    public int getCurrentObjectCount()
    {
        try
        {
            return openStore().size();
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new ProviderException(e.getMessage(), e);
        }
    }

    /**
     * @return the PKCS#12 store of the token's objects, empty while the file does not exist
     */
    synchronized KeyStore openStore() throws GeneralSecurityException, IOException
    {
        if (_password == null)
        {
            throw new ProviderException("The token is not logged in");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        File file = new File(file());
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                store.load(in, _password.toCharArray());
            }
        }
        else
        {
            store.load(null, null);
        }
        return store;
    }

    /**
     * Writes the store back to the token's file.
     */
    synchronized void saveStore(KeyStore store) throws GeneralSecurityException, IOException
    {
        try (OutputStream out = new FileOutputStream(file()))
        {
            store.store(out, _password.toCharArray());
        }
    }

    synchronized char[] password()
    {
        return _password.toCharArray();
    }

    public void Login(String tokenLabel, String password)
    {
        login(GetTokenLabel(slot()).equals(tokenLabel), password);
    }

    public void Login(int slot, String password)
    {
        login(slot == slot(), password);
    }

    private synchronized void login(boolean tokenFound, String password)
    {
        if (!tokenFound)
        {
            throw new ProviderException("No such token");
        }
        String partitionPassword = System.getProperty("luna.partition.password");
        if (partitionPassword == null || !partitionPassword.equals(password))
        {
            throw new ProviderException("Login failed: wrong password");
        }
        _password = password;
        _loginSlot = slot();
    }

    public synchronized void Logout()
    {
        _password = null;
    }

    public int GetNumberOfSlots()
    {
        return slot();
    }

    public boolean IsTokenPresent(int slot)
    {
        return slot == slot();
    }

    public String GetTokenLabel(int slot)
    {
        checkSlot(slot);
        return System.getProperty("luna.token.label", "partition1");
    }

    public String GetTokenSerialNumber(int slot)
    {
        checkSlot(slot);
        return System.getProperty("luna.token.serial", "100001");
    }

    private static void checkSlot(int slot)
    {
        if (slot != slot())
        {
            throw new ProviderException("No token in slot " + slot);
        }
    }

    /**
     * The software token keeps no application ids.
     */
    public void SetApplicationID(int clientId, int applicationId, int instanceId)
    {
    }
}
