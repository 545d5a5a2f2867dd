/*
 * Handles individual font files: listing a family's fonts by keyword, uploading a file into a
 * family, registering stored fonts with the map engine, and deleting fonts from both places.
 * uploadFont validates the family and the style, weight and type slot, stores the bytes as a
 * TbFont row, then calls saveFont2Mongo. saveFont2Mongo maps the stored strings onto the engine's
 * enums and registers a FontShell only if the engine has no font for that family name, style,
 * weight and type. delete reads family names before removing rows, because the engine is addressed
 * by family name, and then unregisters each font.
 */
package org.lanvitia.manager.font.mvc.service.impl;

import com.northpool.service.config.Constants;
import com.northpool.service.config.font.FontBean;
import com.northpool.service.config.font.FontShell;
import com.northpool.service.manager.abstractclass.NotFoundException;
import com.northpool.service.manager.font.IFontManager;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.font.mvc.bean.FontQueryBean;
import org.lanvitia.manager.font.mvc.dao.TbFontDao;
import org.lanvitia.manager.font.mvc.dao.TbFontFamilyDao;
import org.lanvitia.manager.font.mvc.dao.VTbFontDao;
import org.lanvitia.manager.font.mvc.dto.TbFont;
import org.lanvitia.manager.font.mvc.dto.TbFontFamily;
import org.lanvitia.manager.font.mvc.dto.VTbFont;
import org.lanvitia.manager.font.mvc.service.IFontService;

/**
 * 描述：字体服务层
 */
@Service
@Transactional
public class FontServiceImpl implements IFontService {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired private TbFontDao fontDao;
	@Autowired private VTbFontDao vFontDao;
	@Autowired private TbFontFamilyDao familyDao;
	@Autowired private MapServerClient msClient;
	
	/**
	 * 获取字体列表
	 * @return List<TbFont>
	 */
	@Override
	public List<TbFont> getFontList(FontQueryBean query) {
		String familyId = query.getFamilyId();
		String keyword = query.getKeyword();
		// A null keyword becomes empty, which inside the query's %…% pattern matches every name.
		keyword = keyword == null ? "" : keyword;
		return fontDao.findAll(familyId, keyword);
	}
	
	/**
	 * 上传字体（包括zip或者pbf文件）
	 */
	@Override
	public void uploadFont(String familyId, String fontStyle, String fontWeight, MultipartFile fontFile) {
		Optional<TbFontFamily> optional = familyDao.findById(familyId);
		if (!optional.isPresent()) {
			throw new BusinessException("id为\"" + familyId + "\"的字体不存在");
		}
		TbFontFamily fontFamily = optional.get();
		// The type is the text after the last dot, lowercased. For example, Regular.PBF gives pbf,
		// and a name without a dot gives the whole name lowercased.
		String name = fontFile.getOriginalFilename();
		// 获取文件类型
		String fileType = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		// A zip upload is recorded and registered as pbf, so it occupies the same slot as a plain
		// pbf file.
		if (fileType.equals("zip")) {
			fileType = Constants.FONT_FILE_TYPE.pbf.name();
		}
		// One file per family, style, weight and type, counted without an isDelete filter. For
		// example, an existing normal/bold/pbf font rejects a second upload with those three
		// values.
		StringBuffer param = new StringBuffer("Q_familyId_S_EQ=" + familyId)
				.append(";Q_fontStyle_S_EQ=" + fontStyle)
				.append(";Q_fontWeight_S_EQ=" + fontWeight)
				.append(";Q_type_S_EQ=" + fileType);
		long count = fontDao.count(new QuerySpecification<>(param.toString()));
		if (count > 0) {
			// The aliases turn the known style and weight values into display labels. Any other
			// value shows the unknown label.
			throw new BusinessException("该字体中已包含，样式为\"" + getStyleAlias(fontStyle) + "\",粗细为\"" + getBoldAlias(fontWeight) + "\"的字体文件，请重新选择");
		}
		
		byte[] content = null;
		try {
			// The whole file is read into memory and kept in the row's content.
			content = fontFile.getBytes();
		} catch (Exception e) {
			logger.error("读取文件失败： ", e);
			throw new BusinessException("读取文件失败");
		}
		// 保存字体记录
		TbFont font = new TbFont();
		font.setContent(content);
		font.setName(name);
		font.setFamilyId(familyId);
		// 0 is the not-deleted value that the listing queries filter on.
		font.setIsDelete(0);
		font.setType(fileType);
		font.setCreateTime(new Date());
		font.setFontStyle(fontStyle);
		font.setFontWeight(fontWeight);
		// The row is saved before engine registration, which throws BusinessException if the
		// engine fails.
		fontDao.save(font);
		// 向引擎注册该字体
		saveFont2Mongo(font, fontFamily);
	}

	@Override
	public void saveFont2Mongo(TbFont font, TbFontFamily fontFamily) {
		// valueOf needs the stored strings to match the enum constant names exactly, case
		// included. Otherwise it throws IllegalArgumentException before the engine is contacted.
		Constants.FONT_FILE_TYPE mFileType = Constants.FONT_FILE_TYPE.valueOf(font.getType());
		Constants.FONT_STYLE mFontStyle = Constants.FONT_STYLE.valueOf(font.getFontStyle());
		Constants.FONT_WEIGHT mFontWeight = Constants.FONT_WEIGHT.valueOf(font.getFontWeight());
		FontBean fontBean = new FontBean();
		fontBean.setFamily(fontFamily.getName());
		fontBean.setFileType(mFileType);
		fontBean.setStyle(mFontStyle);
		fontBean.setWeight(mFontWeight);
		// The version is the current time in milliseconds as text, so each registration carries a
		// new value.
		fontBean.setVersion(new Date().getTime() + "");
		fontBean.setContent(font.getContent());
		// Only isDefault equal to TbFontFamily.YES makes this a default font; null gives false.
		fontBean.setDefaultFont(TbFontFamily.YES.equals(fontFamily.getIsDefault()));
		fontBean.setBackendUnCommon(fontFamily.getBackendUncommon());
		fontBean.setForeendUnCommon(fontFamily.getForeendUncommon());
		FontShell shell = new FontShell(fontBean);
		IFontManager manager = msClient.getClient().getFontManager();
		// An existing engine entry is left unchanged, so new content or flags for an already
		// registered font are not pushed. FontFamilyServiceImpl.save unregisters the family first
		// so that this call registers it again.
		com.northpool.service.config.font.IFontService registered = manager.get(fontFamily.getName(), mFontStyle, mFontWeight, mFileType);
		// 引擎中尚未存在时才注册
		if (registered == null) {
			try {
				manager.register(shell);
			} catch (Exception e) {
				logger.error("注册字体失败：", e);
				throw new BusinessException("引擎错误，" + e.getMessage());
			}
		}
	}

	/**
	 * 删除字体
	 * @param ids 字体id，以逗号分隔
	 */
	@Override
	public void delete(String ids) {
		// The split does not trim. For example, "a,b" gives a and b, while "a, b" gives a and "
		// b".
		String[] idArr = ids.split(",");
		// 获取字体信息
		List<VTbFont> fontList = vFontDao.findSimpleByIds(idArr);
		// 删除字体记录
		fontDao.deleteByIds(idArr);
		// 删除引擎上的字体
		IFontManager manager = msClient.getClient().getFontManager();
		// fontList was read before the rows were deleted, since only the view supplies the family
		// name that the engine needs.
		for (VTbFont font : fontList) {
			try {
				// Only the style is lowercased before valueOf. Weight and type must already match
				// their enum names.
				Constants.FONT_STYLE fontStyle = Constants.FONT_STYLE.valueOf(font.getFontStyle().toLowerCase());
				Constants.FONT_WEIGHT fontWeight = Constants.FONT_WEIGHT.valueOf(font.getFontWeight());
				Constants.FONT_FILE_TYPE fontFileType = Constants.FONT_FILE_TYPE.valueOf(font.getType());
				manager.unRegister(font.getFamilyName(), fontStyle, fontWeight, fontFileType);
			} catch (NotFoundException e) {
				logger.warn("引擎未找到名称为\"" + font.getFamilyName() + "\",样式为\"" + font.getFontStyle() + "\",粗细为\"" + font.getFontWeight() + "\"类型为\"" + font.getType() + "\"的字体分组");
			} catch (Exception e) {
				logger.error("删除字体失败：", e);
				// Any other failure ends the loop, so fonts later in the list are not
				// unregistered.
				throw new BusinessException(e.getMessage());
			}
		}
	}
	
	/**
	 * Display label for a style, used in the duplicate-upload message.
	 */
	private String getStyleAlias(String name) {
		if ("normal".equals(name)) {
			return "标准";
		} else if ("italic".equals(name)) {
			return "斜体";
		} else {
			return "未知";
		}
	}
	
	/**
	 * Display label for a weight, used in the duplicate-upload message.
	 */
	private String getBoldAlias(String name) {
		if ("normal".equals(name)) {
			return "标准";
		} else if ("bold".equals(name)) {
			return "加粗";
		} else {
			return "未知";
		}
	}

}
