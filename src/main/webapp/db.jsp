<%@ page contentType="text/html;charset=UTF-8" import="techne.Globals,techne.cronos.web.DbHtml" %>
<html>
<head><title>Bancos de dados</title>
<script>
function downloadAsFile(link, text) {
	link.href = 'data:text/plain;charset=utf-8,' + encodeURIComponent(text);
	link.download = 'log.html';
}
</script>
</head>
<body>
<%
new DbHtml(out, request.getContextPath()).render(request.getParameter("jndi"), "true".equals(request.getParameter("all")), "true".equals(request.getParameter("drop")));
// the security connection's tables may have just been created: the login message is read anew
Globals.clearLoginMessage();
%>
</body>
</html>
