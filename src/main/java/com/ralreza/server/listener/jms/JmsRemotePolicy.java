package com.ralreza.server.listener.jms;

import com.ralreza.annotation.DependencyType;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.RemotePolicy;
import com.ralreza.server.listener.a;
import com.ralreza.server.security.SslInitiationPolicy;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.util.validation.constraints.Timespan;
import com.ralreza.util.NetworkUtils;
import com.ralreza.util.xml.bind.PasswordAdapter;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Remote (outbound) side of a JMS pairing. The request and reply settings are validated against
 * flags that must be set before them.
 */
@com.ralreza.annotation.DisplayType(key = "JMS_REMOTE_POLICY_TYPE")
@XmlTransient
public abstract class JmsRemotePolicy extends RemotePolicy implements C {
    private String  _host = "";
    private int     _port;
    private boolean _useSSL;
    private String  _reqDestination = "";
    private String  _reqUserName = "";
    private String  _reqPassword = "";
    private String  _sslPolicy = "";
    private int     _reqMessageType = JmsMessageType.TEXT.getId();
    private String  _reqField = "";
    // non-persistent delivery
    private int     _reqDeliveryMode = 1;

    // Property to determine if an application will read the response message immediately or if the application needs to look for the message on another predetermined queue.
    // If this property is set, then the code will open a QueueReceiver that waits for a response to be put on the reply queue. To reduce traffic,
    // this flag should be set to off for fire and forget messages.
    private boolean _synchronous;

    // defines the maximum length of time in milliseconds it will block while waiting for a synchronous send/receive operation to complete before it gives up
    private long    _syncTimeoutMillis;

    // True if the underlying connection will be modified to allow for synchronous responses.
    private boolean _processResponse;

    /**
     * -1 sets every bit, so every reply message type is allowed until a mask is given.
     */
    private int     _repAllowedMessageTypes = -1;
    private String  _repField = "";
    private String  _repDestination = "";
    private boolean _repTopic;
    private boolean _reqTopic;
    private boolean _repQueueTemp;

    // Property to send the name of the queue for the consuming application to respond to.
    private boolean _propagateReplyTo;

    // Time to live is a configurable "expiration time" field. When set to 0, the message will never expire. When set to x (in seconds), the
    // message will expire exactly x seconds from the time the message leaves Agent Mediation.
    private long    _timeToLiveSeconds;

    // Specifies if the TimeToLive field is set on the outgoing message or not
    private boolean _setTimeToLive;

    private boolean _propagateTtl;

    // This attribute defines the default priority that will be assigned to the message by the JMS client
    private int     _jmsPriority;

    // This attribute defines if the jmsPriority will be used or not.
    private boolean _setJmsPriority;

    private boolean _propagateJmsPriority;

    /**
     * The timeout defaults to 5000 ms, which is within the 1..F.O range that setSyncTimeout
     * enforces.
     */
    public JmsRemotePolicy() {
        _synchronous = false;
        _syncTimeoutMillis = 5000;
    }

    /*
     * Property to determine if an application will read the response message immediately or if the application needs to look for the message on another predetermined queue. If this property is set, then the code will open a QueueReceiver that waits for a response to be put on the reply queue. To reduce traffic, this flag should be set to off for fire and forget messages. If this flag is off, then a publish message technique is used to send the message to the destination. // default false
     */
    @Override
    @ApiModelProperty
    @XmlElement
    public boolean isProcessResponse() {
        return _processResponse;
    }

    public void setProcessResponse(boolean processResponse) {
        _processResponse = processResponse;
    }

    /*
     * Destination for the request message
     */
    @ApiModelProperty
    @XmlElement
    public String getReqDestination() {
        return _reqDestination;
    }

    /**
     * Null is passed to the check untrimmed rather than failing at trim.
     */
    public void setReqDestination(String reqDestination) throws ValidationException {
        if (reqDestination != null) {
            reqDestination = reqDestination.trim();
        }
        if (!F.A(reqDestination)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_DEST"));
        }
        _reqDestination = reqDestination;
    }

    public void setReqDeliveryMode(int reqDeliveryMode) {
        _reqDeliveryMode = reqDeliveryMode;
    }

    @ApiModelProperty
    @XmlElement
    public int getReqDeliveryMode() {
        return _reqDeliveryMode;
    }

    /*
     * JMS message type
     */
    @ApiModelProperty
    @XmlElement
    public int getReqMessageType() {
        return _reqMessageType;
    }

    public void setReqMessageType(int messageType) {
        _reqMessageType = messageType;
    }

    /*
     * XML Element Field of the JMS message, or Key Field or Property Field
     */
    @ApiModelProperty
    @XmlElement
    public String getReqField() {
        return _reqField;
    }

    /**
     * The check uses the current request message type, so setReqMessageType must run first. A null
     * field throws NullPointerException at trim.
     */
    public void setReqField(String reqField) throws ValidationException {
        reqField = reqField.trim();
        if (JmsMessageType.MAP.getId() == getReqMessageType()
                && !F.F(reqField)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_FIELD"));
        }
        _reqField = reqField;
    }

    /*
     * UserName for login to JMS Message Queue
     */
    @ApiModelProperty
    @XmlElement
    public String getReqUserName() {
        return _reqUserName;
    }

    public void setReqUserName(String userName) throws ValidationException {
        userName = userName.trim();
        if (!F.C(userName)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_USER"));
        }
        _reqUserName = userName;
    }

    /*
     * Password for login to JMS Message Queue
     */
    @XmlJavaTypeAdapter(value = PasswordAdapter.class)
    @ApiModelProperty
    @XmlElement
    public String getReqPassword() {
        return _reqPassword;
    }

    public void setReqPassword(String password) {
        _reqPassword = password;
    }

    /*
     * Property to determine if an application will read the response message immediately or if the application needs to look for the message on another predetermined queue. If this property is set, then the code will open a QueueReceiver that waits for a response to be put on the reply queue. To reduce traffic, this flag should be set to off for fire and forget messages. // default false
     */
    @ApiModelProperty
    @XmlElement
    public boolean isSynchronous() {
        return _synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        _synchronous = synchronous;
    }

    /*
     * defines the maximum length of time in milliseconds it will block while waiting for a synchronous send/receive operation to complete before it gives up.
     */
    @ApiModelProperty
    @XmlElement(name = "syncTimeoutMillis")
    @Timespan(value = TimeUnit.MILLISECONDS, displayTimeUnit = TimeUnit.MILLISECONDS)
    public long getSyncTimeout() {
        return _syncTimeoutMillis;
    }

    /**
     * Both bounds are inclusive. The message reports the allowed range as 1 and F.O.
     */
    public void setSyncTimeout(long syncTimeoutMillis) throws ValidationException {
        if (syncTimeoutMillis < 1 || syncTimeoutMillis > F.O) {
            Object[] objs = new Object[]{Long.toString(1), Long.toString(F.O)};
            String msg = ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_TIMEOUT", objs);
            throw new ValidationException(msg);
        }
        _syncTimeoutMillis = syncTimeoutMillis;
    }

    /**
     * Converts a single type id into a one-bit mask, for example type 3 gives 8, replacing any
     * earlier mask. The policy is then flagged for saving.
     */
    @Deprecated @SuppressWarnings("unused")
    public void setRepMessageType(int messageType){
        setRepAllowedMessageTypes(1<<messageType);
        setMarkedToBeSaved(true);
    }

    /*
     * Bit mask of the JMS message types allowed for the response
     */
    @ApiModelProperty
    @XmlElement
    public int getRepAllowedMessageTypes(){
        return _repAllowedMessageTypes;
    }

    public void setRepAllowedMessageTypes(int allowedMessageTypes){
        _repAllowedMessageTypes = allowedMessageTypes;
    }

    /*
     * Field of the response message (Key Property Name, XML field name, etc.)
     */
    public String getRepField() {
        return _repField;
    }

    /**
     * Validation depends on the reply mask and on isSynchronous. Set both first, or the field
     * check is skipped or applied wrongly.
     */
    public void setRepField(String repField) throws ValidationException {
        repField = repField.trim();
        if (F.A(getRepAllowedMessageTypes(), JmsMessageType.MAP.getId())
                && isSynchronous() && !F.F(repField)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_FIELD"));
        }
        _repField = repField;
    }

    /*
     * If the queue is temporary use a temporary queue. Otherwise, just use the regular queue.
     */
    @ApiModelProperty
    @XmlElement
    public boolean isRepQueueTemp() {
        return _repQueueTemp;
    }

    public void setRepQueueTemp(boolean queueTemp) {
        _repQueueTemp = queueTemp;
    }

    /*
     * A flag that states whether this is a topic or queue.
     */
    @ApiModelProperty
    @XmlElement
    public boolean isReqTopic() {
        return _reqTopic;
    }

    public void setReqTopic(boolean topic) {
        _reqTopic = topic;
    }

    /*
     * A flag that states whether this is a topic or queue.
     */
    @ApiModelProperty
    @XmlElement
    public boolean isRepTopic() {
        return _repTopic;
    }

    public void setRepTopic(boolean topic) {
        _repTopic = topic;
    }

    /*
     * tells what the request will send the response to.
     */
    @ApiModelProperty
    @XmlElement
    public String getRepDestination() {
        return _repDestination;
    }

    /**
     * A destination is required only for synchronous replies that do not use a temporary queue.
     * Set repQueueTemp and synchronous before this, because otherwise an empty value may be
     * accepted.
     */
    public void setRepDestination(String repDestination) throws ValidationException {
        repDestination = repDestination.trim();
        if (!isRepQueueTemp() && isSynchronous()){
            if (!F.A(repDestination)){
                throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_DEST"));
            }
        }
        _repDestination = repDestination;
    }

    /*
     * Property to send the name of the queue for the consuming application to respond to.
     */
    public boolean isPropagateReplyTo() {
        return _propagateReplyTo;
    }

    public void setPropagateReplyTo(boolean propagateReplyTo) {
        _propagateReplyTo = propagateReplyTo;
    }

    @ApiModelProperty
    @XmlElement
    public boolean isPropagateTtl() {
        return _propagateTtl;
    }

    public void setPropagateTtl(boolean propagateTtl) {
        _propagateTtl = propagateTtl;
    }

    @ApiModelProperty
    @XmlElement
    public String getHost() {
        return _host;
    }

    /**
     * The host is trimmed before validation, so "  mq  " is stored as "mq". Null throws
     * NullPointerException.
     */
    public void setHost(String host) throws ValidationException {
        host = host.trim();
        if (!NetworkUtils.isValidHost(host)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_HOST", host));
        }
        _host = host;
    }

    @ApiModelProperty
    @XmlElement
    public int getPort() {
        return _port;
    }

    /**
     * A rejected port leaves the previous value in place.
     */
    public void setPort(int port) throws ValidationException {
        if (!NetworkUtils.isValidPort(port)) {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("JMS_UTIL_PORT", port));
        }
        _port = port;
    }

    @ApiModelProperty
    @XmlElement
    public boolean isUseSSL() {
        return _useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        _useSSL = useSSL;
    }

    @ApiModelProperty
    @XmlElement(name = "sslPolicy")
    @com.ralreza.annotation.Dependency(type = SslInitiationPolicy.class, C = true, A = DependencyType.STRONG, I = "isUseSSL")
    public String getSSLPolicy() {
        return _sslPolicy;
    }

    public void setSSLPolicy(String sslPolicy) {
        _sslPolicy = sslPolicy;
    }

    /*
     * Flag to set the time to live on outgoing messages
     */
    public void setSetTimeToLive(boolean setTime) {
        _setTimeToLive = setTime;
    }

    public boolean isSetTimeToLive() {
        return _setTimeToLive;
    }

    /*
     * Time to live is a configurable "expiration time" field. When set to 0, the message will never expire.
     */
    @ApiModelProperty
    @XmlElement(name = "timeToLiveSeconds")
    @Timespan(value = TimeUnit.SECONDS, displayTimeUnit = TimeUnit.SECONDS)
    public long getTimeToLive() {
        return _timeToLiveSeconds;
    }

    /*
     * Time to live is a configurable "expiration time" field. When set to 0, the message will never expire.
     */
    public void setTimeToLive(long timeToLive) {
        if (timeToLive < 0) {
            throw new IllegalArgumentException("timeToLive must >= 0");
        }
        _timeToLiveSeconds = timeToLive;
    }

    /**
     * A validation failure is printed and swallowed. The host keeps its earlier value and the
     * caller gets no signal.
     */
    public void setReqHostName(String hostAndOrIPAddress) {
        try {
            setHost(hostAndOrIPAddress);
        }
        catch (ValidationException e) {
            e.printStackTrace();
        }
    }

    public final boolean isSetJmsPriority() {
        return _setJmsPriority;
    }

    public final void setSetJmsPriority(boolean setJmsPriority) {
        _setJmsPriority = setJmsPriority;
    }

    /*
     * This attribute defines the default priority that will be assigned to the message by the JMS client
     */
    @ApiModelProperty
    @XmlElement
    public final int getJmsPriority() {
        return _jmsPriority;
    }

    public final void setJmsPriority(int jmsPriority) {
        _jmsPriority = jmsPriority;
    }

    public boolean isPropagateJmsPriority() {
        return _propagateJmsPriority;
    }

    public void setPropagateJmsPriority(boolean propagateJmsPriority) {
        _propagateJmsPriority = propagateJmsPriority;
    }

    @Override
    public a getServerPolicyInfo() {
        a svrPolicyInfo = super.getServerPolicyInfo();
        svrPolicyInfo.D(getHost());
        svrPolicyInfo.A(getPort());
        svrPolicyInfo.K(getReqDestination());
        return svrPolicyInfo;
    }

    @Override
    public String getAddresses() {
        return getHost() + ':' + getPort();
    }

    @Override
    public String getConnectionFactory() {
        return "";
    }

    /**
     * Always false here. Subtypes override it to allow destinations chosen per message.
     */
    public boolean isDestinationDynamic() {
        return false;  // override this method to support dynamic destinations for subtypes.
    }

    @Override
    public void doValidate(String prefix) throws MultiFieldValidationException {
        F.A(isUseSSL(), getSSLPolicy());
    }
}
