<%@ page contentType="text/html;charset=UTF-8" import="techne.cronos.web.DbHtml" %>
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
%>
</body>
</html>
