/*
 * Supplies Spring Security with user details: loadUserByUsername finds the TbUserEntity whose
 * username matches and converts it with UserInfo.create, throwing UsernameNotFoundException when
 * no row matches.
 */
package org.lanvitia.manager.auth.mvc.service.impl;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.manager.auth.mvc.dao.TbUserDao;
import org.lanvitia.manager.auth.mvc.dto.TbUserEntity;
import org.lanvitia.manager.base.orm.query.QuerySpecification;

@Service
@Transactional
public class UserDetailServiceImpl implements UserDetailsService {

    @Autowired
    private TbUserDao userDao;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // For "alice" the filter is Q_username_S_EQ=alice, the same format LoginServiceImpl uses
        // for its lookups.
        String filterParam = "Q_username_S_EQ=" + username;
        Optional<TbUserEntity> userP = userDao.findOne(new QuerySpecification<>(filterParam));
        // Spring Security expects this exception type, rather than a null return, when a user is
        // absent.
        if (!userP.isPresent()) {
            throw new UsernameNotFoundException("用户不存在");
        }

        TbUserEntity user = userP.get();

        return UserInfo.create(user);
    }
}
