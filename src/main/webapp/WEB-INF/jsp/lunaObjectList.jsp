<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="lunaObjectList.title"/></title></head>
<body>
<h1><bean:message key="lunaObjectList.title"/></h1>
<html:errors/>
<logic:equal name="lunaObjectListForm" property="usingLunaKeyStore" value="true">
<p>Objects: <bean:write name="lunaObjectListForm" property="lunaCurrentObjectCount"/>
    of <bean:write name="lunaObjectListForm" property="lunaMaxObjectCount"/></p>
</logic:equal>
<html:form action="/showLunaObjectList">
<table border="1">
    <tr><th></th><th>Alias</th><th>Type</th><th>Key size</th><th>Import</th><th>Delete</th></tr>
    <logic:iterate id="object" name="lunaObjectListForm" property="list">
    <tr>
        <td><html:multibox property="selected"><bean:write name="object" property="alias"/></html:multibox></td>
        <td><bean:write name="object" property="alias"/></td>
        <td><bean:write name="object" property="type"/></td>
        <td><bean:write name="object" property="keySize"/></td>
        <td><logic:equal name="object" property="importable" value="true">can be imported</logic:equal>
            <bean:write name="object" property="importableMessage" ignore="true"/></td>
        <td><logic:equal name="object" property="deleteable" value="true">can be deleted</logic:equal>
            <bean:write name="object" property="deleteableMessage" ignore="true"/></td>
    </tr>
    </logic:iterate>
</table>
<p>Page <bean:write name="lunaObjectListForm" property="page"/> of <bean:write name="lunaObjectListForm" property="pageCount"/></p>
<button type="submit" formaction="importLunaObjects.do">Import</button>
<button type="submit" formaction="deleteLunaObjects.do">Delete</button>
</html:form>
</body>
</html>
