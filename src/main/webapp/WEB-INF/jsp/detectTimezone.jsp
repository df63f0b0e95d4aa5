<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Detecting time zone</title></head>
<body>
	<p>Detecting your time zone...</p>
	<script>
		// The offset from UTC in minutes, negative west of Greenwich (-300 for UTC-5).
		var offset = -new Date().getTimezoneOffset();
		var request = new XMLHttpRequest();
		request.open("GET", location.pathname + location.search + (location.search ? "&" : "?") + "tzOffset=" + offset);
		request.setRequestHeader("X-Requested-With", "XMLHttpRequest");
		request.onload = function() { location.reload(); };
		request.send();
	</script>
</body>
</html>
