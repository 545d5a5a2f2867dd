/*
 * Contract for paging, saving, deleting and counting texture groups on behalf of a user id;
 * getGroupsWithTextures returns a page of groups with thumbnail textures attached.
 */
package org.lanvitia.manager.texture.mvc.service;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.texture.mvc.bean.query.GroupQueryBean;
import org.lanvitia.manager.texture.mvc.dto.TbTextureGroupEntity;

public interface IGroupService {

	Page<TbTextureGroupEntity> getGroupsWithTextures(GroupQueryBean filter, String userid) throws Exception;

	Page<TbTextureGroupEntity> getTextureGroups(GroupQueryBean filter, String userid) throws Exception;

	void delete(GroupQueryBean filter, String userid) throws Exception;

	void save(String json, String userid) throws Exception;

	Long count(String userid);

}
