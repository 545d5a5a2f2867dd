/*
 * Contract for texture operations done for a user id: uploading into a group, deleting, moving,
 * renaming, filtered listing and thumbnail lookup. It also covers pushing stored textures out
 * through syncTextures2zk and reporting which given ids have no texture.
 */
package org.lanvitia.manager.texture.mvc.service;

import java.util.List;

import org.lanvitia.manager.texture.mvc.bean.query.TextureQueryBean;
import org.lanvitia.manager.texture.mvc.dto.TbTextureEntity;
import org.lanvitia.manager.texture.mvc.dto.VTextureGroupEntity;

public interface ITextureService {

	List<VTextureGroupEntity> getThumbTextures(TextureQueryBean filter, List<String> ids, String userid);

	void add(TextureQueryBean filter, String userid) throws Exception;

	void delete(String ids, String userid) throws Exception;

	void move(String ids, String groupId, String userid) throws Exception;

	void rename(String id, String name, String userid) throws Exception;

	List<VTextureGroupEntity> getTextures(TextureQueryBean filter, String userid) throws Exception;

	List<TbTextureEntity> getTexturesByIds(String ids) throws Exception;

	void syncTextures2zk(String ids, Long timestamp);

	List<String> checkExists(String ids);

}
