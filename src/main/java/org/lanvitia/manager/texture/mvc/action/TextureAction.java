/*
 * Exposes texture endpoints under /texture to add, delete, move, rename, list, fetch by id, sync
 * and check textures. The handlers that change or list a user's textures first read the logged-in
 * user's id and pass it to ITextureService. getTexturesByIds, sync2zk and checkExists call the
 * service without any user id. The change handlers return a BaseResponse, while the lookup
 * handlers return void and write a gzipped body to the HttpServletResponse. Every handler catches
 * any exception, logs it with its stack trace and answers with a failure rather than letting it
 * propagate.
 */
package org.lanvitia.manager.texture.mvc.action;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.texture.mvc.bean.query.TextureQueryBean;
import org.lanvitia.manager.texture.mvc.dto.TbTextureEntity;
import org.lanvitia.manager.texture.mvc.dto.VTextureGroupEntity;
import org.lanvitia.manager.texture.mvc.service.ITextureService;

/**   
 * @Description 		纹理管理Action
 */
@RestController
@RequestMapping("/texture")
public class TextureAction {

	private Logger logger = LoggerFactory.getLogger(TextureAction.class);
	
	@Autowired
	private ITextureService textureService;
	
	/**
	 * 上传当前用户的纹理
	 * @param filter		上传的数据
	 * @return	BaseResponse
	 **/
	@PostMapping(value = "/add.do")
	public BaseResponse addTexture(TextureQueryBean filter){
		// The user id is resolved inside the try, so if that throws, the client still gets a
		// failure response carrying the message.
		try{
			String userid = LoginUtils.getLoginUser().getId();
			textureService.add(filter,userid);
			return BaseResponse.success("上传成功");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 删除当前用户的纹理
	 * @param ids 纹理Id，以逗号分隔
	 * @return	BaseResponse
	 **/
	@PostAndGetMapping(value = "/delete.do")
	public BaseResponse deleteTexture(String ids){
		try{
			String userid = LoginUtils.getLoginUser().getId();
			// ids is passed to the service as one unparsed string, together with the user id.
			textureService.delete(ids,userid);
			return BaseResponse.success("删除成功");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 将纹理移动到指定分组
	 * @param ids
	 * @param groupId
	 * @return	BaseResponse
	 **/
	@PostAndGetMapping(value = "/move.do")
	public BaseResponse moveTextures(String ids,String groupId){
		try{
			String userid = LoginUtils.getLoginUser().getId();
			// groupId is not checked here. The raw strings and the user id go straight to the
			// service.
			textureService.move(ids,groupId,userid);
			return BaseResponse.success("移动成功");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 重命名纹理
	 * @param id
	 * @param name
	 * @return
	 */
	@PostAndGetMapping(value = "/rename.do")
	public BaseResponse renameTexture(String id,String name){
		try{
			String userid = LoginUtils.getLoginUser().getId();
			// The new name is passed on as received, with no emptiness check in this handler.
			textureService.rename(id, name,userid);
			return BaseResponse.success("修改成功");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 获取指定条件的纹理
	 * @param response
	 * @param filter
	 */
	@PostAndGetMapping(value = "/getTextures.do")
	public void getTextures(HttpServletResponse response,TextureQueryBean filter){
		List<VTextureGroupEntity> result = null;
		try{
			String userid = LoginUtils.getLoginUser().getId();
			result = textureService.getTextures(filter,userid);
			BaseResponse.gzipSuccess(response,"获取成功",result);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			BaseResponse.gzipFailure(response,e.getMessage());
		}
	}
	
	/**
	 * 获取指定Id的纹理
	 * @param response
	 * @param ids
	 */
	@PostAndGetMapping(value = "/getTexturesByIds.do")
	public void getTexturesByIds(HttpServletResponse response,String ids){
		List<TbTextureEntity> result = null;
		try{
			// Unlike getTextures, this lookup is not tied to the logged-in user; the given ids go
			// straight to the service.
			result = textureService.getTexturesByIds(ids);
			BaseResponse.gzipSuccess(response,"获取成功",result);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			BaseResponse.gzipFailure(response,e.getMessage());
		}
	}
	
	/**
	 * 同步指定纹理
	 * @param ids
	 * @param startTime
	 * @return
	 */
	@PostAndGetMapping(value = "/sync2zk.do")
	public BaseResponse syncTextures2zk(String ids,Long startTime) {
		try{
			// startTime is a nullable Long passed through unchecked. On failure, the message is
			// prefixed with a fixed label before it is returned.
			textureService.syncTextures2zk(ids,startTime);
			return BaseResponse.success("同步成功");
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			return BaseResponse.failure("同步失败："+e.getMessage());
		}
	}
	
	/**
	 * 判断纹理是否存在
	 * @param response
	 * @param ids
	 */
	@RequestMapping(value = "/checkExists.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public void checkExists(HttpServletResponse response,String ids){
		// Mapped for GET and POST with a JSON content type, yet the method returns void. The body
		// therefore comes only from gzipSuccess or gzipFailure writing to the response.
		List<String> result = null;
		try{
			result = textureService.checkExists(ids);
			BaseResponse.gzipSuccess(response,"获取成功",result);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			BaseResponse.gzipFailure(response,e.getMessage());
		}
	}
}
