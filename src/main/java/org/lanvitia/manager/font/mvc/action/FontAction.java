/*
 * REST endpoints under /font that list, upload and delete fonts by delegating to IFontService.
 * Each handler catches any exception, logs it and returns BaseResponse.failure with the
 * exception's message, so errors reach the client as a response body instead of propagating. Only
 * the delete endpoint reads the logged-in user.
 */
package org.lanvitia.manager.font.mvc.action;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.font.mvc.bean.FontQueryBean;
import org.lanvitia.manager.font.mvc.dto.TbFont;
import org.lanvitia.manager.font.mvc.service.IFontService;

@RestController
@RequestMapping("/font")
public class FontAction {

  private Logger logger = LoggerFactory.getLogger(getClass());

  @Autowired
  private IFontService fontService;

  @PostAndGetMapping("/list.do")
  public BaseResponse getFontList(FontQueryBean query){
    try{
      List<TbFont> fonts = fontService.getFontList(query);
      return BaseResponse.success("获取成功",fonts);
    }catch(Exception e){
      logger.error("获取列表出错：",e);
      return BaseResponse.failure(e.getMessage());
    }
  }

  @PostMapping("/upload.do")
  public BaseResponse uploadFont(String familyId,String fontStyle,String fontWeight,
      @RequestParam("fontFile") MultipartFile fontFile){

    try{
      fontService.uploadFont(familyId,fontStyle,fontWeight,fontFile);
      return BaseResponse.success("上传成功");
    }catch(Exception e){
      logger.error("上传成功出错：",e);
      return BaseResponse.failure(e.getMessage());
    }
  }

  @PostMapping("/delete.do")
  public BaseResponse deleteFonts(String ids){
    try{
      // The result is discarded. If getLoginUser returns null, getId throws and the request fails
      // before anything is deleted.
      LoginUtils.getLoginUser().getId();
      // All ids travel as one string, and how it is split is left to the service.
      fontService.delete(ids);
      return BaseResponse.success("删除成功");
    }catch (Exception e){
      logger.error("删除字体出错： ",e);
      return BaseResponse.failure(e.getMessage());
    }
  }
}
