<%@ page contentType="text/html; charset=UTF-8" import="com.ralreza.server.security.ssh.SshKeyManager" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="sshKeyGeneration.title"/></title></head>
<body>
<h1><bean:message key="sshKeyGeneration.title"/></h1>
<html:form action="/generateSshKey">
    <p>Name: <html:text property="name"/> <html:errors property="name"/></p>
    <p>Labels: <html:text property="labels"/> <html:errors property="labels"/></p>
    <p>Algorithm: <html:select property="algorithm"><html:options property="algorithmsDropdown"/></html:select>
        Size: <html:select property="keySize"><html:options property="sizesDropdown"/></html:select></p>
    <p>Passphrase: <html:password property="passphrase"/>
        Confirmation: <html:password property="confirmPassphrase"/> <html:errors property="confirmPassphrase"/></p>
    <html:submit value="Generate"/>
</html:form>
<h2><bean:message key="sshKeyGeneration.keys"/></h2>
<% pageContext.setAttribute("keys", SshKeyManager.getInstance().getSshKeys()); %>
<table border="1">
    <tr><th>Name</th><th>Type</th><th>Size</th></tr>
    <logic:iterate id="key" name="keys">
    <tr><td><bean:write name="key" property="referenceName"/></td><td><bean:write name="key" property="type"/></td><td><bean:write name="key" property="size"/></td></tr>
    </logic:iterate>
</table>
</body>
</html>
