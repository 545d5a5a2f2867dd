/*
 * Registers and logs in users stored through TbUserDao. register rejects a taken username, hashes
 * the password with BCrypt and saves a new entity. login passes the credentials to Spring
 * Security's AuthenticationManager, stores the result in the SecurityContextHolder for the current
 * thread, then reloads the user by username. Spring Security failures are turned into
 * BusinessException messages.
 */
package org.lanvitia.manager.auth.mvc.service.impl;

import java.util.List;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.auth.mvc.dao.TbUserDao;
import org.lanvitia.manager.auth.mvc.dto.TbUserEntity;
import org.lanvitia.manager.auth.mvc.service.ILoginService;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;

@Service
@Transactional
public class LoginServiceImpl implements ILoginService {
    @Autowired
    private AuthenticationManager authenticationManager;
    @Autowired
    private TbUserDao userDao;
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void register(String username, String password) throws Exception {
        // checkUserName returns true for a free name, so false means the name already exists.
        if (!checkUserName(username)) {
            throw new BusinessException("用户名已存在");
        }
        BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
        // Only the BCrypt hash is stored; each encode call uses a fresh random salt, so the same
        // password gives different hashes.
        password = encoder.encode(password);
        TbUserEntity user = new TbUserEntity(null,username, password, "admin");
        userDao.save(user);
    }

    @Override
    public Object login(String username, String password) throws Exception {
        try {
            UsernamePasswordAuthenticationToken upToken = new UsernamePasswordAuthenticationToken(username, password);
            Authentication authentication = authenticationManager.authenticate(upToken);

            // Storing the authenticated token lets later code on this thread read the logged-in
            // user.
            SecurityContextHolder.getContext().setAuthentication(authentication);
            //返回user信息
            return userDao.findOne(new QuerySpecification<>("Q_username_S_EQ=" + username)).get();
        } catch (UsernameNotFoundException e) {
            // Unknown user and wrong password give the same message, so callers cannot tell which
            // one failed; other AuthenticationException types are not caught and propagate
            // unchanged.
            throw new BusinessException("账号或密码错误！");
        } catch (BadCredentialsException e) {
            throw new BusinessException("账号或密码错误！");
        } catch (LockedException e) {//账号锁定
            throw new BusinessException("该用户被禁止登录！");
        } catch (CredentialsExpiredException e) {//密码过期
            throw new BusinessException("密码已更改，请重新登录！");
        }
    }

    /**
     * 校验用户名是否存在
     *
     * @param username
     * @return
     */
    public boolean checkUserName(String username) {
        List<TbUserEntity> users = userDao.findAll(new QuerySpecification("Q_username_S_EQ=" + username));
        if (users == null || users.isEmpty()) {
            //不存在
            return true;
        } else {
            return false;
        }

    }
}
