<%@ page contentType="text/html;charset=UTF-8" import="techne.Globals" %>
<html>
<head><title>Login</title></head>
<body>
<% if (request.getParameter("error") != null) { %>
<p class="error">Usuário ou senha incorretos.</p>
<% } %>
<p><%= Globals.getLoginMessage() %></p>
<form method="post" action="j_security_check">
<p>Usuário <input type="text" name="j_username"></p>
<p>Senha <input type="password" name="j_password"></p>
<p><input type="submit" value="Entrar"></p>
</form>
</body>
</html>
