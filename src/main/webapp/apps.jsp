<%@ page contentType="text/html;charset=UTF-8" import="techne.cronos.web.AppsHtml" %>
<html>
<head><title>Aplicações</title></head>
<body>
<%
new AppsHtml(out, null, request.getContextPath()).render(request.getParameter("package"), "true".equals(request.getParameter("all")));
%>
</body>
</html>
