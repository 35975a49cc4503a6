<%@ page contentType="image/png" pageEncoding="UTF-8" import="java.awt.*,java.awt.image.BufferedImage,java.security.SecureRandom,javax.imageio.ImageIO" %><%
	// The login pages' captcha: draws a random 4-digit code and keeps it in the session as validateCode
	SecureRandom random = new SecureRandom();
	String sRand = "";
	for (int i = 0; i < 4; i++) {
		sRand += String.valueOf(random.nextInt(10));
	}
	session.setAttribute("validateCode", sRand);
	int width = 60, height = 20;
	BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	g.setColor(Color.WHITE);
	g.fillRect(0, 0, width, height);
	g.setFont(new Font("SansSerif", Font.BOLD, 16));
	for (int i = 0; i < 4; i++) {
		g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
		g.drawString(sRand.substring(i, i + 1), 13 * i + 6, 16);
	}
	g.dispose();
	response.setHeader("Cache-Control", "no-cache");
	response.setDateHeader("Expires", 0);
	out.clear();
	ImageIO.write(image, "png", response.getOutputStream());
	out = pageContext.pushBody();
%>
