/*
 * REST endpoints under /font/family that list, save and delete font families through
 * IFontFamilyService. The save and delete endpoints both look up the current logged-in user's id
 * and hand it to the service with the request data. As in the font controller, every exception is
 * logged and turned into BaseResponse.failure with its message.
 */
package org.lanvitia.manager.font.mvc.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.font.mvc.bean.FontQueryBean;
import org.lanvitia.manager.font.mvc.dto.TbFontFamily;
import org.lanvitia.manager.font.mvc.service.IFontFamilyService;

@RestController
@RequestMapping("/font/family")
public class FontFamilyAction {

  private Logger logger = LoggerFactory.getLogger(getClass());

  @Autowired
  private IFontFamilyService familyService;

  @PostMapping("/list.do")
  public BaseResponse getFontFamily(FontQueryBean query){
    try {
      Page<TbFontFamily> result = familyService.getList(query);
      return BaseResponse.success("保存成功",result);
    } catch (Exception e) {
      logger.error("保存字体系列出错： ",e);
      return BaseResponse.failure(e.getMessage());
    }
  }

  @PostMapping("/save.do")
  public BaseResponse saveFontFamily(TbFontFamily family){
    try {
      // If getLoginUser returns null, getId throws here and the family is not saved.
      String userid = LoginUtils.getLoginUser().getId();

      // Set after request binding, so any userid the client sent is replaced by the logged-in
      // user's id.
      family.setUserid(userid);
      familyService.save(family);
      return BaseResponse.success("保存成功");
    } catch (Exception e) {
      logger.error("保存字体系列出错： ",e);
      return BaseResponse.failure(e.getMessage());
    }
  }

  @PostMapping("/delete.do")
  public BaseResponse deleteFontFamily(String id){
    try{
      String userid = LoginUtils.getLoginUser().getId();
      // Both the family id and the caller's user id are passed to the service.
      familyService.delete(id,userid);
      return BaseResponse.success("删除成功");
    }catch(Exception e){
      logger.error("删除字体系列出错： ",e);
      return BaseResponse.failure(e.getMessage());
    }
  }
}
