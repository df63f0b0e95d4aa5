<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
	<h1>Login</h1>
	<c:if test="${not empty message}"><p><c:out value="${message}"/></p></c:if>
	<form method="post" action="<c:out value="${loginAction}"/>">
		<label>User name <input name="UserName"></label>
		<label>Password <input type="password" name="Password"></label>
		<button type="submit">Log in</button>
	</form>
</body>
</html>
