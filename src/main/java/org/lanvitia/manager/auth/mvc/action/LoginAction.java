/*
 * Serves the authentication endpoints under /auth: registration, captcha-protected login, logout
 * and the captcha image. The captcha endpoint stores the generated text in the session, and login
 * reads and clears it, so a fresh captcha must be fetched before each login attempt. Exceptions
 * from the login service are caught and returned as failure responses that carry the exception
 * message.
 */
package org.lanvitia.manager.auth.mvc.action;

import com.google.code.kaptcha.Constants;
import com.google.code.kaptcha.Producer;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;
import org.lanvitia.manager.auth.mvc.service.ILoginService;
import org.lanvitia.manager.base.response.BaseResponse;

@RestController
@RequestMapping("/auth")
public class LoginAction {

	@Autowired
	private ILoginService loginService;
	/**
	 * The captcha producer is supplied through the setter below rather than a field, and the image
	 * endpoint needs it.
	 */
	private Producer captchaProducer = null;
	@Autowired
	public void setCaptchaProducer(Producer captchaProducer) {
		this.captchaProducer = captchaProducer;
	}

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@PostMapping("/register.do")
	public BaseResponse register( String username,  String password) {

		try {
			// An empty or null username or password is rejected before the service is called.
			if( StringUtils.isEmpty(username) || StringUtils.isEmpty(password) ) {
				return BaseResponse.failure("请求参数不能为空");
			}
			loginService.register(username, password);
			return BaseResponse.success("注册成功");
		} catch (Exception e) {
			logger.error("注册出错", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	@PostMapping("/login.do")
	public BaseResponse login(HttpServletRequest request, String username, String password, String captcha) {

		try {

			// The captcha is required before the session is consulted at all.
			if( StringUtils.isEmpty(captcha)) {
				return BaseResponse.failure("验证码不能为空");
			}
			
			// 获取验证码
			HttpSession session = request.getSession();
			String code = (String) session.getAttribute(Constants.KAPTCHA_SESSION_KEY);
			// The stored code is cleared right after it is read and before the comparison, so a
			// wrong guess also uses it up and each image serves one attempt.
			session.setAttribute(Constants.KAPTCHA_SESSION_KEY, null);

			if( StringUtils.isEmpty(code) ) {
				return BaseResponse.failure("未获取到验证码");
			}

			// The comparison ignores case, so an input of "ab3x" matches a stored "AB3X".
			if(!code.equalsIgnoreCase(captcha)) {
				return BaseResponse.failure("验证码不正确");
			}
			
			// Credentials are checked only after the captcha passes, and whatever the service
			// returns is sent back as the response data.
			Object user = loginService.login(username, password);
			return BaseResponse.success("登录成功", user);

		} catch (Exception e) {
			logger.error("登录出错", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	@PostMapping("/logout.do")
	public BaseResponse logout(HttpServletRequest request, HttpServletResponse response) {

		try {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			// Logout runs only when there is a current authentication, but success is reported
			// either way.
			if(auth != null){
				new SecurityContextLogoutHandler().logout(request, response, auth);
			}

			return BaseResponse.success("注销成功");
		} catch (Exception e) {
			logger.error("注销出错", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	@RequestMapping("captcha.jpeg")
	public ModelAndView getCaptchaCode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		// These headers stop browsers and proxies from caching the image, so each request shows
		// the newest text held in the session.
		response.setDateHeader("Expires", 0);
		response.setHeader("Cache-Control",
				"no-store, no-cache, must-revalidate");
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
		response.setContentType("image/jpeg");
		String capText = captchaProducer.createText();
		// Each new image overwrites the session code, so only the most recently fetched captcha
		// can pass login.
		session.setAttribute(Constants.KAPTCHA_SESSION_KEY, capText);
		BufferedImage bi = captchaProducer.createImage(capText);
		ServletOutputStream out = response.getOutputStream();
		ImageIO.write(bi, "jpg", out);
		try {
			out.flush();
		} finally {
			out.close();
		}
		// The image has already been written to the response stream, so no view is returned.
		return null;
	}

}
