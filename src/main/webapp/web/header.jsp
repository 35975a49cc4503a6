<%-- Shared header of the web/ folder: included statically, so the including page sets contentType and imports --%>
<%
	String headerBase = request.getContextPath() + "/web/";
	com.telrivo.db.ReaderBean headerReader = (com.telrivo.db.ReaderBean) session.getAttribute("SessionReaderBean");
%>
<p>
<a href="<%= headerBase %>index.do">Home</a>
| <a href="<%= headerBase %>publish.do?actionCmd=listAction">Activities</a>
| <a href="<%= headerBase %>publish.do?actionCmd=listPresent">Gifts</a>
<% if (headerReader == null) { %>
| <a href="<%= headerBase %>login.jsp">Login</a>
| <a href="<%= headerBase %>integral.do?actionCmd=preAddReader">Register</a>
<% } else { %>
| <a href="<%= headerBase %>login.do?cmdACT=myLibrary">My library</a>
| <a href="<%= headerBase %>login.do?cmdACT=myService">My service</a>
| <a href="<%= headerBase %>integral.do?actionCmd=listReaderAction">My sign-ups</a>
| <a href="<%= headerBase %>integral.do?actionCmd=listIntegralLog">My points</a>
| <a href="<%= headerBase %>publish.do?actionCmd=listMyPresent">My gifts</a>
| <a href="<%= headerBase %>publish.do?actionCmd=listMessage">Messages</a>
| <a href="<%= headerBase %>login.do?cmdACT=logout">Logout</a>
| <%= headerReader.getRdid() %> <%= headerReader.getRdname() == null ? "" : headerReader.getRdname() %>
<% } %>
</p>
<hr>
