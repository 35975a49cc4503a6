/*
 * Shrinks an image file to a target width without ever enlarging it, then writes it in the format
 * named by the destination's extension. Returns 1 on success and 0 on any failure.
 */
package com.telrivo.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * 图片处理辅助类
 */
public class PictureUtil
{
	private PictureUtil(){}

	/**
	 * 把图片缩小到指定宽度(不放大)后另存；高为0时按原图比例计算
	 * @param String sourceImagePath 原图路径
	 * @param String destImagePath 保存路径，格式取其扩展名
	 * @param int width 宽度
	 * @param int height 高度
	 * @return int 成功为1，失败为0
	 */
	public static int compressImage(String sourceImagePath, String destImagePath, int width, int height)
	{
		try
		{
			BufferedImage srcImage = ImageIO.read(new File(sourceImagePath));
			int srcWidth = srcImage.getWidth();
			int srcHeight = srcImage.getHeight();
			if(width <= 0 || width > srcWidth)
			{
				width = srcWidth;
			}
			if(height <= 0)
			{
				// Keeps the aspect ratio with integer arithmetic: a 1000x750 source at width 400
				// gives height 750*400/1000 = 300.
				height = srcHeight * width / srcWidth;
			}
			String format = destImagePath.substring(destImagePath.lastIndexOf('.') + 1).toLowerCase();
			// PNG and GIF targets get an ARGB canvas so transparency survives; every other format
			// is drawn on RGB.
			boolean hasAlpha = format.equals("png") || format.equals("gif");
			BufferedImage destImage = new BufferedImage(width, height,
					hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = destImage.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(srcImage, 0, 0, width, height, null);
			g.dispose();
			// ImageIO.write returns false when no writer exists for the extension, and that maps
			// to 0.
			return ImageIO.write(destImage, format, new File(destImagePath)) ? 1 : 0;
		}
		catch(Exception e)
		{
			System.out.println("PictureUtil.compressImage exception:" + e);
			return 0;
		}
	}
}
