<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="hsmLogin.title"/></title></head>
<body>
<h1><bean:message key="hsmLogin.title"/>: <bean:write name="hsmLoginForm" property="systemName"/></h1>
<html:messages id="message" message="true"><p class="message"><bean:write name="message"/></p></html:messages>
<html:errors property="org.apache.struts.action.GLOBAL_MESSAGE"/>
<logic:equal name="hsmLoginForm" property="luna" value="true">
<html:form action="/hsmLogin">
    <p>Token:
        <html:select property="tokenLabel">
            <html:optionsCollection property="lunaHsmSlotList" value="tokenLabel" label="displayName"/>
        </html:select>
        <html:errors property="tokenLabel"/>
    </p>
    <p>Password: <html:password property="password"/> <html:errors property="password"/></p>
    <html:submit value="Log in"/>
</html:form>
</logic:equal>
<logic:notEqual name="hsmLoginForm" property="luna" value="true">
<p>The Luna HSM is off (setting security.keystore.type).</p>
</logic:notEqual>
</body>
</html>
