<%@ page contentType="text/html;charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%
String url = request.getParameter("url");
String action = url.substring(0, url.lastIndexOf('.')) + ".ajax";
%>
<html>
<head><title>Página não cadastrada. Criar?</title></head>
<body>
<p>Página não cadastrada. Criar? <a href="<%= StringEscapeUtils.escapeHtml(url) %>"><%= StringEscapeUtils.escapeHtml(url) %></a></p>
<form method="post" action="<%= StringEscapeUtils.escapeHtml(action) %>">
<input type="hidden" name="_layout" value="create">
<input type="submit" value="Confirmar">
</form>
</body>
</html>
