/*
 * Holds the JMS listener settings (host, port, destination, credentials, SSL policy name, message
 * types, session counts and reply handling) for concrete listener subclasses. Setters for host,
 * field, user name, destination, port and session count check their input and throw a localized
 * ValidationException, leaving the old value in place. The field check reads the current message
 * type, so setMessageType must run before setField. Reachability combines a host/port probe with a
 * lookup of this listener's reference name in the CommunicationManager, and getServerPolicyInfo
 * adds host, port and destination to the superclass info.
 */
package com.ralreza.server.listener.jms;

import com.ralreza.annotation.DependencyType;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.CommunicationManager;
import com.ralreza.server.listener.ListenerPolicy;
import com.ralreza.server.listener.X;
import com.ralreza.server.listener.a;
import com.ralreza.server.security.SslInitiationPolicy;
import com.ralreza.util.fA;
import com.ralreza.util.CompareUtils;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.util.NetworkUtils;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@com.ralreza.annotation.DisplayType(key = "JMS_LISTENER_POLICY_TYPE")
@XmlTransient
public abstract class JmsListenerPolicy extends ListenerPolicy implements C {
    /**
     * Inclusive upper bound checked by setNumberOfSessions, so valid counts run from 1 to 128.
     */
    public static final int MAX_NUMBER_OF_SESSIONS = 128;

    private int     _messageType = JmsMessageType.TEXT.getId();
    /**
     * Starts at -1, which has all 32 bits set; the setter stores any value without checking it.
     */
    private int     _allowedMessageTypes = -1;
    /**
     * Strings default to empty rather than null, so equals can call equals on them for a default
     * instance without a null check.
     */
    private String  _host = "";
    private String  _field = "";
    private String  _userName = "";
    private String  _password = "";
    private String  _destination = "";
    /**
     * Stays 0 until setPort accepts a value.
     */
    private int     _port;
    private boolean _useSSL;
    private String  _sslPolicy = "";
    private boolean _isSynchronous;
    private boolean _isPasswordAuth;
    private boolean _isTopic;
    private int     _deliveryMode;
    private boolean _useRequestDeliveryMode;

    // how many consumers can consume messages from this listener at the same time
    private int     _numberOfSessions = 1;

    // how many threads on each host to consume messages from this listener
    private int     _numberOfConnections = 1;

    // Do not look at the ReplyTo header in a JMS message, instead always use the replyTo destination configured in the agent mediation.
    private boolean _ignoreJmsReplyTo;

    /**
     * Defaults the reply delivery mode to 2, while JmsRemotePolicy defaults its request delivery
     * mode to 1.
     */
    protected JmsListenerPolicy() {
        // persistent delivery
        _deliveryMode = 2;
    }

    @ApiModelProperty
    @XmlElement
    public String getHost() {
        return _host;
    }

    /**
     * The host is checked as given, not trimmed; a rejected host is put into the error message.
     */
    public void setHost(String host) throws ValidationException {
        if (!NetworkUtils.isValidHost(host)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_HOST", host));
        }
        _host = host;
    }

    public int getMessageType() {
        return _messageType;
    }

    public void setMessageType(int type) {
        _messageType = type;
    }

    public void setAllowedMessageTypes(int allowedMessageTypes) {
        _allowedMessageTypes = allowedMessageTypes;
    }

    public int getAllowedMessageTypes() {
        return _allowedMessageTypes;
    }

    @ApiModelProperty
    @XmlElement
    public String getField() {
        return _field;
    }

    /**
     * Null is passed through untrimmed. The field is checked with F.F only when the message type
     * is MAP; for example, with type MAP and a false result from F.F it throws, and with any other
     * type the value is stored unchecked.
     */
    public void setField(String field)
            throws ValidationException {
        if (field != null) {
            field = field.trim();
        }
        if (JmsMessageType.MAP.getId() == getMessageType()
                && !F.F(field)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_FIELD"));
        }

        _field = field;
    }

    @ApiModelProperty
    @XmlElement
    public String getUserName() {
        return _userName;
    }

    /**
     * Input must be non-null because trim is called directly; the trimmed name must pass F.C.
     */
    public void setUserName(String userName) throws ValidationException {
        userName = userName.trim();

        if (!F.C(userName)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_USER"));
        }
        _userName = userName;
    }

    @com.ralreza.server.restapi.jaxrs.model.annotation.B
    @ApiModelProperty
    @XmlElement
    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    @ApiModelProperty
    @XmlElement(name = "useSsl")
    public boolean isUseSSL() {
        return _useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        _useSSL = useSSL;
    }

    @com.ralreza.annotation.Dependency(type = SslInitiationPolicy.class, C = true, I = "isUseSSL", A = DependencyType.STRONG)
    @ApiModelProperty
    @XmlElement(name = "sslPolicy")
    public String getSSLPolicy() {
        return _sslPolicy;
    }

    public void setSSLPolicy(String s) {
        _sslPolicy = s;
    }

    @ApiModelProperty
    @XmlElement(name = "isSynchronous")
    public boolean isSynchronous() {
        return _isSynchronous;
    }

    public void setSynchronous(boolean isSynchronous) {
        _isSynchronous = isSynchronous;
    }

    @ApiModelProperty
    @XmlElement(name = "isPasswordAuth")
    public boolean isPasswordAuth() {
        return _isPasswordAuth;
    }

    public void setPasswordAuth(boolean isPasswordAuth) {
        _isPasswordAuth = isPasswordAuth;
    }

    @ApiModelProperty
    @XmlElement(name = "isTopic")
    public boolean isTopic() {
        return _isTopic;
    }

    public void setTopic(boolean isTopic) {
        _isTopic = isTopic;
    }

    @ApiModelProperty
    @XmlElement
    public String getDestination() {
        return _destination;
    }

    /**
     * The name is trimmed before F.A sees it, so "  Q1 " is checked and stored as "Q1".
     */
    public void setDestination(String queueName)
            throws ValidationException {
        queueName = queueName.trim();
        if (!F.A(queueName)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_DEST", new Object[0]));
        }
        _destination = queueName.trim();
    }

    public int getPort() {
        return _port;
    }

    /**
     * On rejection the port is put into the message as a decimal string.
     */
    public void setPort(int port) throws ValidationException {
        if (!NetworkUtils.isValidPort(port)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_PORT", Integer.toString(port)));
        }
        _port = port;
    }

    /**
     * Any int is stored; no range check is made here.
     */
    public void setReplyDeliveryMode(int deliveryMode) {
        _deliveryMode = deliveryMode;
    }

    @ApiModelProperty
    @XmlElement(name = "responseDeliveryMode")
    public int getReplyDeliveryMode() {
        return _deliveryMode;
    }

    public boolean isUseRequestDeliveryMode() {
        return _useRequestDeliveryMode;
    }

    public void setUseRequestDeliveryMode(boolean useRequestDeliveryMode) {
        _useRequestDeliveryMode = useRequestDeliveryMode;
    }

    @ApiModelProperty
    @XmlElement
    public final int getNumberOfSessions() {
        return _numberOfSessions;
    }

    /**
     * Values outside 1..MAX_NUMBER_OF_SESSIONS throw, for example 0 or 129, while 1 and 128 are
     * stored.
     */
    public final void setNumberOfSessions(int numberOfSessions) throws ValidationException {
        if (numberOfSessions < 1 || numberOfSessions > MAX_NUMBER_OF_SESSIONS) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_SESSION", numberOfSessions));
        }
        _numberOfSessions = numberOfSessions;
    }

    public int getNumberOfConnections() {
        return _numberOfConnections;
    }

    @ApiModelProperty
    @XmlElement
    public final boolean isIgnoreJmsReplyTo() {
        return _ignoreJmsReplyTo;
    }

    public final void setIgnoreJmsReplyTo(boolean ignoreJmsReplyTo) {
        _ignoreJmsReplyTo = ignoreJmsReplyTo;
    }

    /**
     * Accepts pairing with a remote of any type string.
     */
    @Override
    public boolean canPairWithRemote(String type) {
        return true;
    }

    @Override
    public boolean isAclSupported() {
        return true;
    }

    /**
     * The prefix is ignored; only the SSL flag and the SSL policy name are passed to F.A.
     */
    @Override
    public void doValidate(String prefix) throws MultiFieldValidationException {
        F.A(isUseSSL(), getSSLPolicy());
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof rather than an exact class match, so instances of different subclasses
        // with the same settings compare equal. Host goes through CompareUtils.isEqual; every
        // other string uses equals on this object's values. Sessions and connections are read from
        // the fields directly.
        if (obj != null && obj instanceof JmsListenerPolicy) {
            JmsListenerPolicy policy = (JmsListenerPolicy) obj;
            return policy.getReferenceName().equals(getReferenceName())
                    && policy.getPort() == getPort()
                    && CompareUtils.isEqual(policy.getHost(), getHost())
                    && policy.isTopic() == isTopic()
                    && policy.getDestination().equals(getDestination())
                    && policy.getMessageType() == getMessageType()
                    && policy.getAllowedMessageTypes() == getAllowedMessageTypes()
                    && policy.getField().equals(getField())
                    && policy.getUserName().equals(getUserName())
                    && policy.getPassword().equals(getPassword())
                    && policy.isPasswordAuth() == isPasswordAuth()
                    && policy.isUseSSL() == isUseSSL()
                    && policy.getSSLPolicy().equals(getSSLPolicy())
                    && policy.isSynchronous() == isSynchronous()
                    && policy.isUseRequestDeliveryMode() == isUseRequestDeliveryMode()
                    && policy.getReplyDeliveryMode() == getReplyDeliveryMode()
                    && policy._numberOfSessions == _numberOfSessions
                    && policy._numberOfConnections == _numberOfConnections
                    && policy.isIgnoreJmsReplyTo() == isIgnoreJmsReplyTo();
        }
        return false;
    }

    /**
     * Short-circuits, so isPeerUp is skipped when the host/port probe fails; both must be true.
     */
    @Override
    protected boolean isSocketUp() {
        return fA.B(getHost(), getPort()) && isPeerUp();
    }

    /**
     * Looks up the entry for this listener's reference name. A missing entry counts as down, a J
     * entry gives the result of its m(), and an entry of any other type counts as up.
     */
    protected boolean isPeerUp() {
        X lm = CommunicationManager.getInstance().T(getReferenceName());
        if (lm == null) {
            return false;
        } else if (lm instanceof J) {
            return ((J)lm).m();
        }
        return true;
    }

    protected boolean isSocketUp(String address) {
        boolean socketUp;
        try {
            URI svrUri = new URI(address);
            socketUp = fA.B(svrUri.getHost(), svrUri.getPort());
        } catch (URISyntaxException e) {
            socketUp = false;
        }

        return socketUp;
    }

    /**
     * Starts from the superclass info and sets host, port and destination on it before returning
     * it.
     */
    @Override
    public a getServerPolicyInfo() {
        a svrPolicyInfo = super.getServerPolicyInfo();
        svrPolicyInfo.F(getHost());
        svrPolicyInfo.B(getPort());
        svrPolicyInfo.K(getDestination());
        return svrPolicyInfo;
    }

    /**
     * Joins host and port with a colon, so host "mq1" and port 7222 give "mq1:7222".
     */
    @Override
    public String getAddresses() {
        return getHost() + ':' + getPort();
    }

    /**
     * Always returns an empty string.
     */
    @Override
    public String getConnectionFactory() {
        return "";
    }
}
