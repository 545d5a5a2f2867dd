/*
 * Exposes texture-group endpoints under /texture/group that save, list and delete groups. Each
 * handler reads the current user's id from LoginUtils and passes it to IGroupService along with
 * the request data. Save and delete return a BaseResponse. The two list handlers write a gzipped
 * page of groups straight to the HTTP response. Every handler catches any exception, logs it and
 * answers with a failure carrying its message instead of letting it propagate.
 */
package org.lanvitia.manager.texture.mvc.action;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.texture.mvc.bean.query.GroupQueryBean;
import org.lanvitia.manager.texture.mvc.dto.TbTextureGroupEntity;
import org.lanvitia.manager.texture.mvc.service.IGroupService;

/**   
 * @Description 		纹理组管理Action
 */
@RestController
@RequestMapping("/texture/group")
public class GroupAction {

	private Logger logger = LoggerFactory.getLogger(GroupAction.class);
	
	@Autowired
	private IGroupService groupService;
	
	/**
	 * 保存当前用户的纹理组
	 * @param json		保存的数据
	 * @return	BaseResponse
	 **/
	@PostMapping(value = "/save.do")
	public BaseResponse saveGroup(String json){
		// The user id is resolved inside the try, so if resolving the login throws, the client
		// gets a normal failure response.
		try{
			String userid = LoginUtils.getLoginUser().getId();
			groupService.save(json,userid);
			return BaseResponse.success("保存成功");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 根据条件获取纹理组及其下的纹理
	 * @param filter
	 * @param response
	 */
	@PostAndGetMapping(value = "/getGroupsWithTextures.do")
	public void getGroupsWithTextures(HttpServletResponse response, GroupQueryBean filter){
		// Returns void because BaseResponse.gzipSuccess writes the body itself. result only holds
		// the page that is handed to it.
		Page<TbTextureGroupEntity> result = null;
		try{
			String userid = LoginUtils.getLoginUser().getId();
			result = groupService.getGroupsWithTextures(filter,userid);
			BaseResponse.gzipSuccess(response,"获取成功",result);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			BaseResponse.gzipFailure(response,e.getMessage());
		}
	}

	/**
	 * 删除纹理组
	 * @param filter
	 * @return
	 */
	@PostAndGetMapping(value = "/delete.do")
	public BaseResponse deleteGroups(GroupQueryBean filter) {
		try{
			// Delete follows the same pattern as save: the raw filter and the user id go to the
			// service, and a fixed success text is returned.
			String userid = LoginUtils.getLoginUser().getId();
			groupService.delete(filter,userid);
			return BaseResponse.success("删除成功");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 根据条件获取纹理组
	 * @param filter
	 * @param response
	 */
	@PostAndGetMapping(value = "/getGroups.do")
	public void getGroups(HttpServletResponse response, GroupQueryBean filter){
		// Same flow as getGroupsWithTextures, but asks the service for groups only through
		// getTextureGroups.
		Page<TbTextureGroupEntity> result = null;
		try{
			String userid = LoginUtils.getLoginUser().getId();
			result = groupService.getTextureGroups(filter,userid);
			BaseResponse.gzipSuccess(response,"获取成功",result);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			BaseResponse.gzipFailure(response,e.getMessage());
		}
	}

}
