package org.lanvitia.manager.auth.mvc.service;

/**
 * The implementation's login returns the stored user entity. Both methods report failures by
 * throwing.
 */
public interface ILoginService {

    /**
     * 登录
     *
     * @param username
     * @param password
     * @return
     * @throws Exception
     */
    Object login(String username, String password) throws Exception;

    /**
     * 注册
     *
     * @param userName
     * @param password
     * @throws Exception
     */
    void register(String userName, String password) throws Exception;

}
