/*
 * Supplies image captchas from one shared jcaptcha engine built when the class loads.
 */
package com.telrivo.common;

import com.octo.captcha.component.image.backgroundgenerator.UniColorBackgroundGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.RandomTextPaster;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.word.wordgenerator.RandomWordGenerator;
import com.octo.captcha.engine.image.ImageCaptchaEngine;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;
import com.octo.captcha.image.ImageCaptcha;
import com.octo.captcha.image.gimpy.GimpyFactory;

import java.awt.Color;

/**
 * 验证码服务（单件对象）：用jcaptcha生成图片验证码。验证码由大写字母组成，
 * 因为OnlineAdminImpl把用户的输入转成大写后再比较。
 */
public final class NetCaptchaService {
	private static NetCaptchaService instance = new NetCaptchaService();

	/**
	 * A single factory: words from the given letters, drawn in fonts sized 20 to 24 on a 120 by 40
	 * white background, in black text of exactly 4 characters.
	 */
	private ImageCaptchaEngine engine = new ListImageCaptchaEngine() {
		protected void buildInitialFactories() {
			addFactory(new GimpyFactory(new RandomWordGenerator("ABCDEFGHJKLMNPQRSTUVWXYZ"),
					new ComposedWordToImage(new RandomFontGenerator(Integer.valueOf(20), Integer.valueOf(24)),
							new UniColorBackgroundGenerator(Integer.valueOf(120), Integer.valueOf(40), Color.white),
							new RandomTextPaster(Integer.valueOf(4), Integer.valueOf(4), Color.black))));
		}
	};

	private NetCaptchaService() {
	}

	public static NetCaptchaService getInstance() {
		return instance;
	}

	/**
	 * 生成一个新的图片验证码
	 */
	public ImageCaptcha getNextImageCaptcha() {
		// Each call yields a new captcha; keeping its answer for the later check is up to the
		// caller.
		return engine.getNextImageCaptcha();
	}
}
