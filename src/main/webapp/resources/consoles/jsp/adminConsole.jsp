<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Admin Console</title></head>
<body>
	<h1>Admin Console</h1>
	<p>Authentication type: <c:out value="${authType}"/></p>

	<h2>Import<c:if test="${curActive == 'import'}"> (current)</c:if></h2>
	<c:if test="${not empty importSuccessMessage}"><p><c:out value="${importSuccessMessage}"/></p></c:if>
	<c:if test="${not empty importErrorMessage}"><p><c:out value="${importErrorMessage}"/></p></c:if>
	<select name="application">${applicationOptions}</select>

	<h2>Export<c:if test="${curActive == 'export'}"> (current)</c:if></h2>
	<c:if test="${not empty exportSuccessMessage}"><p><c:out value="${exportSuccessMessage}"/></p></c:if>
	<c:if test="${not empty exportErrorMessage}"><p><c:out value="${exportErrorMessage}"/></p></c:if>
	<select name="application">${applicationOptions}</select>

	<h2>Web properties<c:if test="${curActive == 'web_properties'}"> (current)</c:if></h2>
	<c:if test="${not empty configSuccessMessage}"><p><c:out value="${configSuccessMessage}"/></p></c:if>
	<c:if test="${not empty configErrorMessage}"><p><c:out value="${configErrorMessage}"/></p></c:if>
	<p>Configuration page: <c:out value="${configPage}"/></p>
	<p>Kinetic Task server: <c:out value="${kineticTaskServer}"/></p>
</body>
</html>
