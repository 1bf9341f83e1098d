/*
 * Struts action that lists the entries of the key store of type "Luna" and can delete selected
 * entries or import them into the PKIManager. execute reads the mapping parameter and runs the
 * delete or import step when asked. It then always reopens the key store to fill the form's object
 * counts and its paged list, so the page shows the state after the change. loadLunaKeyStore is the
 * shared entry point: it opens the store and turns each key or certificate entry into a LunaObject
 * keyed by alias, with flags, key size and type set for display. When the store holds no chain for
 * a private key, the chain is rebuilt from entries named "keyAlias--cert#", and those entries are
 * then hidden from the list. All messages from every step go into one ActionErrors instance.
 */
package com.ralreza.web.actions;

import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.logging.LogFormat;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.server.security.access.AccessManager;
import com.ralreza.server.security.hsm.luna.LunaUtils;
import com.ralreza.server.security.pki.FSTrusted;
import com.ralreza.server.security.pki.FSTrustedCertificate;
import com.ralreza.server.security.pki.FSTrustedKeyPair;
import com.ralreza.server.security.pki.KeyMaterials;
import com.ralreza.server.security.pki.PKIManager;
import com.ralreza.web.WebUtils;
import com.ralreza.web.forms.LunaObjectListForm;
import com.ralreza.web.menus.MenuId;
import com.ralreza.web.menus.MenuManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Luna object list action class.
 *
 * @see LunaObjectListForm
 */
public class LunaObjectListAction
        extends Action {

    /**
     * The log instance.
     */
    private static final ServerLog log = ServerLogs.getInstance().getAuditLog();

    /**
     * Constant empty certificate array.
     */
    private static final Certificate[] EMPTY_CERTIFICATE_ARRAY = new Certificate[0];

    /**
     * The luna certificate chain entry alias suffix.
     */
    private static final String LUNA_CERTIFICATE_CHAIN_ENTRY_ALIAS_SUFFIX = "--cert";

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it). Return
     * an ActionForward instance describing where and how control should be
     * forwarded, or null if the response has already been completed.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The LunaObjectListForm form bean (if any) for this
     *                 request
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return The ActionForward describing where and how control should be
     *         forwarded
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action
     *      .ActionMapping, org.apache.struts.action.ActionForm, javax
     *      .servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(final ActionMapping mapping,
                                 final ActionForm form, final HttpServletRequest request,
                                 final HttpServletResponse response) {
        // Obtain local references to our form.
        LunaObjectListForm lunaForm = (LunaObjectListForm) form;
        // One ActionErrors instance, taken from or stored on the request, collects the messages of
        // every step below, so errors from the delete or import step still reach the page after
        // the list is rebuilt.
        ActionErrors errors = WebUtils.getOrCreateErrors(request);
        // The mapping parameter selects the step: "delete" or "import" run a change first, and any
        // other value, including null, only lists the store.
        final String parameter = mapping.getParameter();
        if ("delete".equals(parameter)) {
            deleteKeysAndCerts(request, lunaForm, errors);
        } else if ("import".equals(parameter)) {
            importKeysAndCerts(request, lunaForm, errors);
        }
        // Listing always runs after the change step, and both reopen the key store, so the counts
        // and the list reflect deletions and imports made in this same request.
        populateForm(request, lunaForm, errors);
        populateList(request, lunaForm, errors);
        // The collected errors are passed to WebUtils.findForward, which picks where control goes.
        return WebUtils.findForward(request, mapping, errors);
    }

    /**
     * Populate the specified form.
     *
     * @param request The http servlet request.
     * @param form    The form bean.
     * @param errors  The struts action errors.
     */
    private final void populateForm(final HttpServletRequest request,
                                    final LunaObjectListForm form, final ActionErrors errors) {
        // Counts are filled only when the default key store is the Luna kind; otherwise the form
        // keeps whatever values it already had and usingLunaKeyStore is left unset.
        if (LunaUtils.isDefaultKeyStoreLuna()) {
            form.setUsingLunaKeyStore(true);
            form.setLunaMaxObjectCount(LunaUtils.getMaxObjectCount());
            form.setLunaCurrentObjectCount(LunaUtils.getCurrentObjectCount());
        }
    }

    /**
     * Populate the list.
     *
     * @param request The http servlet request.
     * @param form    The form bean.
     * @param errors  The struts action errors.
     */
    private void populateList(final HttpServletRequest request,
                              final LunaObjectListForm form, final ActionErrors errors) {
        // Fresh map for this request, filled by loadLunaKeyStore with one object per listed alias;
        // if the store cannot be opened it stays empty and so does the list.
        Map<String, LunaObjectListForm.LunaObject> map =
                new HashMap<String, LunaObjectListForm.LunaObject>();
        loadLunaKeyStore(request, map, errors);
        // HashMap values come back in no defined order, so the shown order is whatever the pager
        // makes of this array, given the element class and the alias property.
        form.setList(form.getPager()
                .apply(
                        Arrays.asList(map.values().toArray(
                                new LunaObjectListForm.LunaObject[map.size()])),
                        LunaObjectListForm.LunaObject.class,
                        "alias",
                        "alias"));

    }

    /**
     * Delete keys and certificates.
     *
     * @param request The http request.
     * @param form    The form.
     * @param errors  The struts action errors.
     */
    private void deleteKeysAndCerts(final HttpServletRequest request,
                                    final LunaObjectListForm form, final ActionErrors errors) {
        // Check if the profile has the required access level to the KEYS menu.
        if (!AccessManager.getInstance().hasAccess(
                MenuManager.getInstance().getMenu(MenuId.KEYS),
                AccessManager.FULL_ACCESS)) {
            // Deleting needs full access to the KEYS menu; without it one global message is added
            // and nothing in the store is touched.
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                    "lunaObjectList.deleteRequiresPrivilegedAccess"));
            return;
        }
        // Load the Luna Key Store.
        Map<String, LunaObjectListForm.LunaObject> map =
                new HashMap<String, LunaObjectListForm.LunaObject>();
        // The store is opened through loadLunaKeyStore only to get the KeyStore, and the map it
        // fills is not read here. A null return means opening failed and its message is already in
        // errors.
        KeyStore keyStore = loadLunaKeyStore(request, map, errors);
        if (keyStore == null) {
            return;
        }

        // Get the selected aliases.
        String[] aliases = form.getSelected();
        // No selection means nothing to delete; execute still rebuilds the list afterwards.
        if (aliases == null) {
            return;
        }
        PKIManager pkiManager = PKIManager.getInstance();
        for (String alias : aliases) {
            // Aliases the PKIManager already holds are refused with a per-alias message, the same
            // rule that sets the deleteable flag shown in the list; the remaining selected aliases
            // are still processed.
            if (pkiManager.containsAlias(alias)) {
                errors.add(ActionErrors.GLOBAL_MESSAGE,
                        new ActionMessage("lunaObjectList.cannotDeleteUsedBySystem",
                                new String[]{alias}));
                continue;
            }
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Deleting Luna entry with alias '" + alias
                            + "'");
                }
                // A failure on one alias adds a message with the alias and the exception text, and
                // the loop moves on, so one bad entry does not stop the rest.
                keyStore.deleteEntry(alias);
            } catch (KeyStoreException e) {
                errors.add(ActionErrors.GLOBAL_MESSAGE,
                        new ActionMessage("lunaObjectList.cannotDelete",
                                new String[]{alias, e.getMessage()}));
            }
        }

    }

    /**
     * Import keys and certificates.
     *
     * @param request The http request.
     * @param form    The form.
     * @param errors  The struts action errors.
     */
    private void importKeysAndCerts(final HttpServletRequest request,
                                    final LunaObjectListForm form, final ActionErrors errors) {
        // Check if the profile has the required access level to the KEYS menu.
        if (!AccessManager.getInstance().hasAccess(
                MenuManager.getInstance().getMenu(MenuId.KEYS),
                AccessManager.FULL_ACCESS)) {
            // Importing needs the same full access to the KEYS menu as deleting.
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                    "lunaObjectList.importRequiresPrivilegedAccess"));
            return;
        }
        // Load the Luna Key Store.
        Map<String, LunaObjectListForm.LunaObject> map =
                new HashMap<String, LunaObjectListForm.LunaObject>();
        // Unlike delete, import reads the map: each selected alias is looked up among the objects
        // built while loading, so entries skipped there, such as null, unreadable or chain-part
        // entries, are absent here too.
        KeyStore keyStore = loadLunaKeyStore(request, map, errors);
        if (keyStore == null) {
            return;
        }

        // Get the selected aliases.
        String[] aliases = form.getSelected();
        if (aliases == null) {
            return;
        }
        PKIManager pkiManager = PKIManager.getInstance();
        for (String alias : aliases) {
            try {
                // Each path that does not assign this ends in continue before reaching addTrusted.
                FSTrusted fsTrusted = null;
                LunaObjectListForm.LunaObject object = map
                        .get(alias);
                // A selected alias with no map entry yields null, which fails both instanceof
                // checks and falls through to the last continue.
                if (object instanceof LunaObjectListForm.LunaKey) {
                    LunaObjectListForm.LunaKey lunaKey = (LunaObjectListForm.LunaKey) object;
                    Key key = lunaKey.getKey();
                    // Only private keys become key pairs, built from the alias, the chain found at
                    // load time and the key; secret or public keys are skipped without a message.
                    if (key instanceof PrivateKey) {
                        PrivateKey privateKey = (PrivateKey) key;
                        fsTrusted = KeyMaterials.createKeyPair(
                                lunaKey.getAlias(),
                                lunaKey.getCertificateChain(), privateKey);
                    } else {
                        continue;
                    }
                } else if (object instanceof LunaObjectListForm.LunaCertificate) {
                    LunaObjectListForm.LunaCertificate lunaCertificate = (LunaObjectListForm.LunaCertificate) object;
                    Certificate certificate = lunaCertificate
                            .getCertificate();
                    // Only X.509 certificates can be imported; other certificate types are skipped
                    // without a message.
                    if (certificate instanceof X509Certificate) {
                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        fsTrusted = KeyMaterials.createCertificate(
                                lunaCertificate.getAlias(), x509Certificate);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                // Eligibility beyond these type checks is left to KeyMaterials and PKIManager.
                // Whatever they throw below is logged and shown under the generic "common.msg"
                // key, and the loop goes on to the next alias.
                pkiManager.addTrusted(fsTrusted, true);
            } catch (ManagerException e) {
                log.error(e.getMessage(), e);
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                        e.getMessage()));
            } catch (InvalidKeyException e) {
                log.error(e.getMessage(), e);
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                        e.getMessage()));
            } catch (ValidationException e) {
                log.error(e.getMessage(), e);
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                        e.getMessage()));
            }
        }
    }

    /**
     * Load the Luna key store.
     *
     * @param request The http request.
     * @param map     The map of luna keys and certificates.
     * @param errors  The struts action errors.
     * @return The Luna key store.
     */
    public static final KeyStore loadLunaKeyStore(
            final HttpServletRequest request,
            final Map<String, LunaObjectListForm.LunaObject> map, final ActionErrors errors) {
        // Static and public so other callers can reuse it. It fills the caller's map as a side
        // effect and returns the opened store, or null when opening fails.
        KeyStore keyStore = null;
        Enumeration<String> enumeration = null;
        try {
            // Looks up the key store type by the name "Luna" through the standard KeyStore
            // factory; a KeyStoreException here means no installed provider offers that type.
            keyStore = KeyStore.getInstance("Luna");
            // Loading with a null stream and a null password reads no file; the provider supplies
            // the entries itself.
            keyStore.load(null, null);
            enumeration = keyStore.aliases();
        } catch (KeyStoreException e) {
            // Each opening failure is logged, shown with its exception text under "common.msg",
            // and ends the method with null, so callers must check for null before using the
            // store.
            log.error(e.getMessage(), e);
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                    e.getMessage()));
            return null;
        } catch (NoSuchAlgorithmException e) {
            log.error(e.getMessage(), e);
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                    e.getMessage()));
            return null;
        } catch (CertificateException e) {
            log.error(e.getMessage(), e);
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                    e.getMessage()));
            return null;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg",
                    e.getMessage()));
            return null;
        }

        // Reached only when all three calls above succeeded, so enumeration is not null here.
        while (enumeration.hasMoreElements()) {
            String alias = enumeration.nextElement();
            // A failure while reading one entry is only logged. That alias is left out of the map
            // and the loop continues, so the page lists fewer entries without a page message.
            try {
                LunaObjectListForm.LunaObject object = null;
                if (keyStore.isKeyEntry(alias)) {
                    // Key entries are read with the shared PKIManager.KEY_PASSWORD through
                    // KeyStores.getKey.
                    Key key = com.ralreza.server.security.pki.KeyStores.getKey(keyStore, alias,
                            PKIManager.KEY_PASSWORD);
                    // A null key is skipped with only a debug line.
                    if (key == null) {
                        if (log.isDebugEnabled()) {
                            log.debug("Key entry at alias '"
                                    + alias + "' was null.");
                        }
                        continue;
                    }
                    if (key instanceof PrivateKey) {
                        // A private key gets a chain so the pair can be imported and sized; the
                        // chain stored with the entry is preferred.
                        Certificate[] certificateArray = keyStore
                                .getCertificateChain(alias);
                        if (certificateArray == null) {
                            if (log.isDebugEnabled()) {
                                log
                                        .debug("Cert chain for alias '"
                                                + alias
                                                + "' was null, searching for certs...");
                            }
                            // With no stored chain, one is rebuilt from entries named alias +
                            // "--cert" + index; the result may be empty but is never null.
                            certificateArray = findLunaCertificateChain(
                                    keyStore, alias);
                        }
                        object = new LunaObjectListForm.LunaKey(
                                alias, key, certificateArray);
                    } else {
                        // Secret or public keys carry a null chain. This later marks them
                        // non-importable with the empty-chain message and leaves their key size
                        // unset.
                        object = new LunaObjectListForm.LunaKey(
                                alias, key, null);
                    }
                    // These helpers run after the chain is set because importability, detail
                    // display and key size all read it; the casts hold because object was just
                    // built as a LunaKey.
                    setImportable((LunaObjectListForm.LunaKey) object);
                    setDeleteable((LunaObjectListForm.LunaKey) object);
                    setDetailDisplayable((LunaObjectListForm.LunaKey) object);
                    setKeySize((LunaObjectListForm.LunaKey) object);
                    setType((LunaObjectListForm.LunaKey) object);
                    // Finally add the object to the map.
                    map.put(object.getAlias(), object);
                } else if (keyStore.isCertificateEntry(alias)) {
                    // A certificate entry is listed as a standalone certificate unless it belongs
                    // to a key's chain.
                    Certificate certificate = keyStore
                            .getCertificate(alias);
                    if (certificate == null) {
                        if (log.isDebugEnabled()) {
                            log.debug("Certificate entry at alias '"
                                    + alias + "' was null.");
                        }
                        continue;
                    }

                    // Check if this certificate alias is the format we use with
                    // PrivateKeyEntry entries. If it is check if the related
                    // private key entry exists. If it does, then this entry is
                    // part of that key's certificate chain and is skipped.
                    if (isLunaCertChainEntryAlias(alias)
                            && keyStore
                            .isKeyEntry(getKeyAliasFromLunaCertChainEntryAlias(alias))) {
                        // Example: "web--cert1" is hidden when "web" is a key entry, but is listed
                        // when "web" is absent or is itself a certificate entry; "web--certA"
                        // never matches the pattern and is always listed.
                        if (log.isDebugEnabled()) {
                            log.debug("Entry for alias '"
                                    + alias
                                    + "' skipped because is part of cert chain");
                        }
                        continue;
                    }

                    object = new LunaObjectListForm.LunaCertificate(
                            alias, certificate);
                    setImportable((LunaObjectListForm.LunaCertificate) object);
                    setDeleteable((LunaObjectListForm.LunaCertificate) object);
                    setDetailDisplayable((LunaObjectListForm.LunaCertificate) object);
                    setKeySize((LunaObjectListForm.LunaCertificate) object);
                    setType((LunaObjectListForm.LunaCertificate) object);
                    // Finally add the object to the map.
                    map.put(object.getAlias(), object);
                } else {
                    // Entries that are neither key nor certificate entries are left out of the
                    // list with only a debug line.
                    if (log.isDebugEnabled()) {
                        log.debug("Unknown entry type at alias: '"
                                + alias + "'");
                    }
                }
            } catch (KeyStoreException e) {
                log.error("Could not load entry with alias: "
                        + alias, e);
            } catch (NoSuchAlgorithmException e) {
                log.error("Could not load entry with alias: "
                        + alias, e);
            } catch (UnrecoverableKeyException e) {
                log.error("Could not load entry with alias: "
                        + alias, e);
            }
        }
        // Returned even when some entries failed, so callers get a usable store together with a
        // possibly partial map.
        return keyStore;
    }

    /**
     * Find the Luna certificate chain for a specific key alias, built from
     * certificate entries with aliases of the form 'keyAlias--cert#', # being
     * the order of the cert in the certificate chain.
     *
     * @param keyStore The keyStore containing the certificates info.
     * @param alias    The key entry alias.
     * @return The ordered certificate chain.
     * @throws KeyStoreException Thrown if an error occurs accessing the key
     *                           store.
     */
    private static final Certificate[] findLunaCertificateChain(
            final KeyStore keyStore, final String alias)
            throws KeyStoreException {
        // Chains are rebuilt only for key entries; any other alias gets an empty array.
        if (keyStore.isKeyEntry(alias)) {
            Key key = null;
            try {
                // The key is fetched again so the first certificate can be matched against it; any
                // retrieval failure gives an empty chain instead of an exception.
                key = com.ralreza.server.security.pki.KeyStores.getKey(keyStore, alias,
                        PKIManager.KEY_PASSWORD);
            } catch (KeyStoreException e) {
                if (log.isDebugEnabled()) {
                    log.error("Could not find cert chain for alias '"
                            + alias + "' -- key could not be retrieved", e);
                }
                return EMPTY_CERTIFICATE_ARRAY;
            } catch (NoSuchAlgorithmException e) {
                if (log.isDebugEnabled()) {
                    log.error("Could not find cert chain for alias '"
                            + alias + "' -- key could not be retrieved", e);
                }
                return EMPTY_CERTIFICATE_ARRAY;
            } catch (UnrecoverableKeyException e) {
                if (log.isDebugEnabled()) {
                    log.error("Could not find cert chain for alias '"
                            + alias + "' -- key could not be retrieved", e);
                }
                return EMPTY_CERTIFICATE_ARRAY;
            }
            // Only a private key can be paired with a certificate, so any other key type ends with
            // an empty chain.
            if (key instanceof PrivateKey) {
                PrivateKey privateKey = (PrivateKey) key;
                List<Certificate> certs = new ArrayList<Certificate>();
                final String certEntryAliasPrefix = alias
                        + LUNA_CERTIFICATE_CHAIN_ENTRY_ALIAS_SUFFIX;
                // The entry count bounds the probes: each probed alias is a distinct entry, so a
                // store holding n entries cannot have more than n chain entries for one key.
                int size = keyStore.size();
                // Search the keyStore for certificate aliases with form
                // 'keyAlias--cert#', # being 0 to N.
                for (int i = 0; i < size; i++) {
                    // Example: for key "web" the probes are "web--cert0", "web--cert1" and so on.
                    // The first missing index ends the search, so with only "web--cert0" and
                    // "web--cert2" present, just index 0 is used.
                    String certAlias = certEntryAliasPrefix + i;
                    // The search also stops at an alias that exists but is a key entry rather than
                    // a certificate entry.
                    if (!keyStore.isCertificateEntry(certAlias)) {
                        break;
                    }
                    Certificate certificate = keyStore
                            .getCertificate(certAlias);
                    // If this is the first cert in the array, verify it matches
                    // the private key.
                    if (certs.size() == 0) {
                        // Index 0 must hold the public half of this private key, as checked by
                        // KeyMaterials.isKeyPair. A mismatch or an invalid key breaks before
                        // anything is added, giving an empty chain.
                        try {
                            if (!KeyMaterials.isKeyPair(certificate
                                    .getPublicKey(), privateKey)) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Key entry at alias '"
                                            + alias
                                            + "' was not complementary with certificate entry at alias '"
                                            + certAlias + "'");
                                }
                                break;
                            }
                        } catch (InvalidKeyException e) {
                            if (log.isDebugEnabled()) {
                                log
                                        .debug("An error occurred while checking if the key entry at alias '"
                                                + alias
                                                + "' was complementary to the certificate entry at alias '"
                                                + certAlias + "'");
                            }
                            break;
                        }
                    }
                    // Otherwise validate this cert with previous cert.
                    else {
                        // Each later certificate must be the issuer of the one before it:
                        // prevCert.verify passes only when prevCert's signature checks out against
                        // this certificate's public key.
                        Certificate prevCert = certs
                                .get(certs.size() - 1);
                        try {
                            // Any verification failure ends the chain at the previous certificate
                            // without adding this one.
                            prevCert.verify(certificate.getPublicKey());
                        } catch (InvalidKeyException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("Certificate public key from certificate entry at alias '"
                                        + certAlias
                                        + "' failed to verify signature on previous certificate.");
                            }
                            break;
                        } catch (CertificateException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("Certificate public key from certificate entry at alias '"
                                        + certAlias
                                        + "' failed to verify signature on previous certificate.");
                            }
                            break;
                        } catch (NoSuchAlgorithmException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("Certificate public key from certificate entry at alias '"
                                        + certAlias
                                        + "' failed to verify signature on previous certificate.");
                            }
                            break;
                        } catch (NoSuchProviderException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("Certificate public key from certificate entry at alias '"
                                        + certAlias
                                        + "' failed to verify signature on previous certificate.");
                            }
                            break;
                        } catch (SignatureException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("Certificate public key from certificate entry at alias '"
                                        + certAlias
                                        + "' failed to verify signature on previous certificate.");
                            }
                            break;
                        }
                    }
                    // Finally add the cert to the cert array.
                    if (log.isDebugEnabled()) {
                        log.debug("Adding certificate at alias '"
                                + certAlias
                                + "' to certificate chain for key at alias '"
                                + alias + "'");
                    }
                    // Reached only after the index-0 key match or the issuer check has passed.
                    certs.add(certificate);
                }
                // Returns the chain built so far: the certificates up to the first gap or failed
                // check, possibly none.
                return certs
                        .toArray(new Certificate[certs.size()]);
            }
            // The key entry holds a key that is not a private key.
            if (log.isDebugEnabled()) {
                log
                        .debug("Could not find cert chain for alias '"
                                + alias
                                + "' -- key is not a private key.");
            }
            return EMPTY_CERTIFICATE_ARRAY;
        }
        // The alias is not a key entry, so there is no key to attach a chain to.
        if (log.isDebugEnabled()) {
            log.debug("Could not find cert chain for alias '"
                    + alias + "' -- key could not be retrieved");
        }
        return EMPTY_CERTIFICATE_ARRAY;
    }

    /**
     * @param referenceName reference name.
     * @return Valid reference name for FSTrustedKeyPair.
     */
    private static final boolean isValidFSTrustedKeyPairName(
            final String referenceName) {
        // Validity is whatever FSTrustedKeyPair's setReferenceName and setDisplayName accept: an
        // exception of any type from either one means invalid. The object is discarded either way.
        try {
            FSTrustedKeyPair fsTrustedKeyPair = new FSTrustedKeyPair();
            fsTrustedKeyPair.setReferenceName(referenceName);
            fsTrustedKeyPair.setDisplayName(referenceName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param referenceName reference name.
     * @return Valid reference name for FSTrustedCertificate.
     */
    private static final boolean isValidFSTrustedCertificateName(
            final String referenceName) {
        // Same test, run against the setters of FSTrustedCertificate instead.
        try {
            FSTrustedCertificate fsTrustedCertificate = new FSTrustedCertificate();
            fsTrustedCertificate.setReferenceName(referenceName);
            fsTrustedCertificate.setDisplayName(referenceName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * set importable.
     *
     * @param lunaKey luna key.
     */
    private static final void setImportable(
            final LunaObjectListForm.LunaKey lunaKey) {
        // Checks run in a fixed order, and the first failing one sets the message shown: invalid
        // name, alias already held by the PKIManager, empty chain, key not private, then an
        // algorithm other than RSA or DSA.
        PKIManager pkiManager = PKIManager.getInstance();
        String alias = lunaKey.getAlias();
        if (isValidFSTrustedKeyPairName(alias)) {
            if (!pkiManager.containsAlias(alias)) {
                Certificate[] certificateChain = lunaKey
                        .getCertificateChain();
                // Keys that loadLunaKeyStore built without a private key have a null chain, so
                // they stop here with the empty-chain message.
                if (certificateChain != null && certificateChain.length > 0) {
                    Key key = lunaKey.getKey();
                    if (key instanceof PrivateKey) {
                        String algorithm = key.getAlgorithm();
                        // Match ignores case; for example, an "EC" private key is refused with the
                        // unsupported-algorithm message carrying "EC".
                        if ("RSA".equalsIgnoreCase(algorithm)
                                || "DSA".equalsIgnoreCase(algorithm)) {
                            lunaKey.setImportable(true);
                        } else {
                            lunaKey.setImportable(false);
                            lunaKey.setImportableMessage(WebUtils.lookupMessage(
                                    "lunaObjectList.unsupportedKeyAlgorithm",
                                    new String[]{algorithm}));
                        }
                    } else {
                        // The message names the key's class through LogFormat.getClassName.
                        lunaKey.setImportable(false);
                        lunaKey.setImportableMessage(WebUtils.lookupMessage(
                                "lunaObjectList.unsupportedKeyType", new String[]{LogFormat
                                        .getClassName(key.getClass())}));
                    }
                } else {
                    lunaKey.setImportable(false);
                    lunaKey
                            .setImportableMessage(WebUtils
                                    .lookupMessage("lunaObjectList.certificateChainEmpty")
                            );

                }
            } else {
                // An alias the PKIManager already knows is not offered for import, and the message
                // names it.
                lunaKey.setImportable(false);
                lunaKey.setImportableMessage(WebUtils.lookupMessage(
                        "lunaObjectList.existingKeyOrCert", new String[]{alias}));
            }
        } else {
            lunaKey.setImportable(false);
            lunaKey.setImportableMessage(WebUtils.lookupMessage(
                    "lunaObjectList.invalidName", new String[]{alias}));
        }

    }

    /**
     * set importable.
     *
     * @param lunaCertificate luna certificate.
     */
    private static final void setImportable(
            final LunaObjectListForm.LunaCertificate lunaCertificate) {
        // A certificate needs only a valid name and an alias not yet in the PKIManager; its type
        // is not checked here, while the import step itself takes only X.509 certificates.
        PKIManager fsKeyManager = PKIManager.getInstance();
        String alias = lunaCertificate.getAlias();
        if (isValidFSTrustedCertificateName(alias)) {
            if (!fsKeyManager.containsAlias(alias)) {
                lunaCertificate.setImportable(true);
            } else {
                lunaCertificate.setImportable(false);
                lunaCertificate.setImportableMessage(WebUtils.lookupMessage(
                        "lunaObjectList.existingKeyOrCert", new String[]{alias}));
            }
        } else {
            lunaCertificate.setImportable(false);
            lunaCertificate.setImportableMessage(WebUtils.lookupMessage(
                    "lunaObjectList.invalidName", new String[]{alias}));
        }
    }

    /**
     * set deleteable.
     *
     * @param lunaKey luna key.
     */
    private static final void setDeleteable(
            final LunaObjectListForm.LunaKey lunaKey) {
        // A key is deletable exactly when the PKIManager does not hold its alias, the same rule
        // deleteKeysAndCerts enforces.
        PKIManager fsKeyManager = PKIManager.getInstance();
        String alias = lunaKey.getAlias();
        if (!fsKeyManager.containsAlias(alias)) {
            lunaKey.setDeleteable(true);
        } else {
            lunaKey.setDeleteable(false);
            lunaKey.setDeleteableMessage(WebUtils
                    .lookupMessage("lunaObjectList.keyInUseBySystem"));
        }
    }

    /**
     * set deleteable.
     *
     * @param lunaCertificate luna certificate.
     */
    private static final void setDeleteable(
            final LunaObjectListForm.LunaCertificate lunaCertificate) {
        // Same rule for certificates, with its own in-use message.
        PKIManager fsKeyManager = PKIManager.getInstance();
        String alias = lunaCertificate.getAlias();
        if (!fsKeyManager.containsAlias(alias)) {
            lunaCertificate.setDeleteable(true);
        } else {
            lunaCertificate.setDeleteable(false);
            lunaCertificate
                    .setDeleteableMessage(WebUtils
                            .lookupMessage("lunaObjectList.certInUseBySystem"));
        }
    }

    /**
     * set detail displayable.
     *
     * @param lunaKey the luna key
     */
    private static final void setDetailDisplayable(
            final LunaObjectListForm.LunaKey lunaKey) {
        // Uses the same conditions as key importability minus the PKIManager check, so a key that
        // is already imported still shows its details; no message is set when details are hidden.
        String alias = lunaKey.getAlias();
        if (isValidFSTrustedKeyPairName(alias)) {
            Certificate[] certificateChain = lunaKey
                    .getCertificateChain();
            if (certificateChain != null && certificateChain.length > 0) {
                Key key = lunaKey.getKey();
                if (key instanceof PrivateKey) {
                    String algorithm = key.getAlgorithm();
                    if ("RSA".equalsIgnoreCase(algorithm)
                            || "DSA".equalsIgnoreCase(algorithm)) {
                        lunaKey.setDetailDisplayable(true);
                    } else {
                        lunaKey.setDetailDisplayable(false);
                    }
                } else {
                    lunaKey.setDetailDisplayable(false);
                }
            } else {
                lunaKey.setDetailDisplayable(false);
            }
        } else {
            lunaKey.setDetailDisplayable(false);
        }
    }

    /**
     * set detail displayable.
     *
     * @param lunaCertificate the lunaCertificate
     */
    private static final void setDetailDisplayable(
            final LunaObjectListForm.LunaCertificate lunaCertificate) {
        // A certificate shows details whenever its alias is a valid FSTrustedCertificate name.
        String alias = lunaCertificate.getAlias();
        if (isValidFSTrustedCertificateName(alias)) {
            lunaCertificate.setDetailDisplayable(true);
        } else {
            lunaCertificate.setDetailDisplayable(false);
        }
    }

    /**
     * set the luna key size.
     *
     * @param lunaKey the luna key
     */
    private static final void setKeySize(
            final LunaObjectListForm.LunaKey lunaKey) {
        // Size comes from the public key of the first chain certificate; chains rebuilt by
        // findLunaCertificateChain start with the certificate matched to the private key.
        try {
            Certificate[] certificateChain = lunaKey
                    .getCertificateChain();
            // A null or empty chain leaves the size unset, and any exception from reading the key
            // or its size is swallowed the same way.
            if (certificateChain != null && certificateChain.length != 0) {
                lunaKey.setKeySize(KeyMaterials.getKeySize(
                        certificateChain[0].getPublicKey()));
            }
        } catch (Exception ignore) {
            // Ignore exception.
        }
    }

    /**
     * set the luna certificate key size.
     *
     * @param lunaCertificate the luna certificate
     */
    private static final void setKeySize(
            final LunaObjectListForm.LunaCertificate lunaCertificate) {
        try {
            // If the size cannot be read it stays unset, and the rest of the listing still
            // proceeds.
            lunaCertificate.setKeySize(KeyMaterials.getKeySize(
                    lunaCertificate.getCertificate().getPublicKey()));
        } catch (Exception ignore) {
            // Ignore exception.
        }
    }

    /**
     * set type.
     *
     * @param lunaKey luna key.
     */
    private static final void setType(
            final LunaObjectListForm.LunaKey lunaKey) {
        // The type label says key pair for private keys and plain key for all other keys.
        Key key = lunaKey.getKey();
        if (key instanceof PrivateKey) {
            lunaKey.setType(WebUtils.lookupMessage("lunaObjectList.keyPair"));
        } else {
            lunaKey.setType(WebUtils.lookupMessage("lunaObjectList.key"));
        }
    }

    /**
     * set type.
     *
     * @param lunaCertificate luna certificate.
     */
    private static final void setType(
            final LunaObjectListForm.LunaCertificate lunaCertificate) {
        // X.509 certificates get their own label; every other certificate type shares a generic
        // one.
        Certificate certificate = lunaCertificate.getCertificate();
        if (certificate instanceof X509Certificate) {
            lunaCertificate.setType(WebUtils
                    .lookupMessage("lunaObjectList.x509Certificate"));
        } else {
            lunaCertificate.setType(WebUtils
                    .lookupMessage("lunaObjectList.certificate"));
        }
    }

    /**
     * @param alias The Luna key store certificate chain entry alias
     *              <code>keyAlias--cert#</code>.
     * @return <code>true</code> if the last '--cert' begins a number at the
     *         end of the string.
     */
    private static final boolean isLunaCertChainEntryAlias(final String alias) {
        // Uses the last "--cert", so a key alias that itself contains "--cert" still works: for
        // "a--certb--cert3" only "3" is checked.
        int i = alias.lastIndexOf(LUNA_CERTIFICATE_CHAIN_ENTRY_ALIAS_SUFFIX);
        if (i < 0) {
            return false;
        }
        // Example: "web--cert2" gives "2", which parses, so the result is true; "web--cert" gives
        // an empty string, which throws, so false. parseInt also accepts a sign, so "web--cert-1"
        // counts as a match.
        String temp = alias.substring(i
                + LUNA_CERTIFICATE_CHAIN_ENTRY_ALIAS_SUFFIX.length());
        try {
            Integer.parseInt(temp);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @param alias The Luna key store certificate chain entry alias
     *              <code>keyAlias--cert#</code>.
     * @return The key entry alias <code>keyAlias</code>.
     */
    private static final String getKeyAliasFromLunaCertChainEntryAlias(
            final String alias) {
        // Cuts the alias at the last "--cert", so "web--cert2" becomes "web". Called here only
        // after isLunaCertChainEntryAlias has matched the alias.
        int i = alias
                .lastIndexOf(LUNA_CERTIFICATE_CHAIN_ENTRY_ALIAS_SUFFIX);
        // An alias that starts with "--cert" has i equal to 0 and would map to an empty key alias,
        // so the alias is returned unchanged; an alias with no "--cert" at all is also returned as
        // is.
        if (i > 0) {
            return alias.substring(0, i);
        }
        return alias;
    }


}
