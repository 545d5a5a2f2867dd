/*
 * JPA entity for the tb_user table in the public schema, holding one row per user in the f_id,
 * f_username, f_password and f_role columns. The mapping annotations sit on the getters, so the
 * provider reads and writes state through the accessors. UserInfo.create reads all four properties
 * to build the login principal.
 */
package org.lanvitia.manager.auth.mvc.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户
 */
@Entity
@Table(name = "tb_user", schema = "public")
public class TbUserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String password;
    private String role;

    public TbUserEntity() {
    }

    public TbUserEntity(String id, String username, String password, String role) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.role = role;
    }

    /**
     * The uuid generator assigns a string key when the entity is persisted, so new users are
     * normally saved without an id; the no-argument constructor lets the provider instantiate
     * rows.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "f_username")
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Column(name = "f_password")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Column(name = "f_role")
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
