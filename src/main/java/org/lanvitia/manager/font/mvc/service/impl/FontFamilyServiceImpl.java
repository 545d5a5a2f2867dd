/*
 * Manages font families, keeping the database rows and the map engine's font registry in step.
 * save first runs three exclusivity checks and a name uniqueness check. On an edit it then
 * unregisters the old family name from the engine and re-registers every font of the family
 * through IFontService.saveFont2Mongo before storing the row. delete removes the row, then
 * unregisters the family from the engine, only logging engine errors. getList pages the families
 * and attaches their undeleted fonts with one batch query.
 */
package org.lanvitia.manager.font.mvc.service.impl;

import com.northpool.service.manager.font.IFontManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.font.mvc.bean.FontQueryBean;
import org.lanvitia.manager.font.mvc.dao.TbFontDao;
import org.lanvitia.manager.font.mvc.dao.TbFontFamilyDao;
import org.lanvitia.manager.font.mvc.dto.TbFont;
import org.lanvitia.manager.font.mvc.dto.TbFontFamily;
import org.lanvitia.manager.font.mvc.service.IFontFamilyService;
import org.lanvitia.manager.font.mvc.service.IFontService;

/**
 * 描述：字体分组服务层
 */
@Service
@Transactional
public class FontFamilyServiceImpl implements IFontFamilyService {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired private TbFontFamilyDao familyDao;
	@Autowired private MapServerClient msClient;
	@Autowired private TbFontDao fontDao;
	@Autowired private IFontService fontService;
	@Autowired private ProjectConfig projectConfig;
	/**
	 * 创建字体分组，如果已存在，则编辑
	 * @param family 字体分组
	 */
	@Override
	public void save(TbFontFamily family) {
		// The checks run in this order, so a request that breaks several rules reports only the
		// first failure: default, then backend, then frontend.
		checkDefault(family);
		checkBackendUncommon(family);
		checkForeendUncommon(family);
		// No isDelete filter is added, so the name must also differ from families already flagged
		// as deleted.
		String param = "Q_name_S_EQ=" + family.getName();
		if (StringUtils.isEmpty(family.getId())) {
			family.setCreateTime(new Date());
			family.setIsDelete(TbFontFamily.NO);
		} else {
			// On an edit the record itself is excluded, so it may keep its own name. For example,
			// id f1 named Song gives Q_name_S_EQ=Song;Q_id_S_NE=f1.
			param += ";Q_id_S_NE=" + family.getId();
		}
		long count = familyDao.count(new QuerySpecification<>(param));
		if (count > 0) {
			throw new BusinessException("字体\"" + family.getName() + "\"已存在");
		}
		if (!StringUtils.isEmpty(family.getId())) {
			Optional<TbFontFamily> oldFamily = familyDao.findById(family.getId());
			if (!oldFamily.isPresent()) {
				throw new BusinessException("该字体分组不存在");
			}
			// Ownership is enforced only when the login setting is not "disable". In that case the
			// incoming userid must be non-null and equal to the stored owner.
			if (!projectConfig.getLogin().equals("disable") && !family.getUserid().equals(oldFamily.get().getUserid())) {
				throw new BusinessException("没有权限");
			}
			IFontManager fontManager = msClient.getClient().getFontManager();
			try {
				// The engine keys fonts by family name, so the old name is unregistered before the
				// fonts are registered again. A failure here ends the save before the stored
				// entity is modified.
				fontManager.unRegisterByFamily(oldFamily.get().getName());
			} catch (Exception e) {
				throw new BusinessException("删除字体分组失败");
			}
			// Only name, the two rare-character flags and isDefault are copied onto the stored
			// entity. Any other incoming field, userid included, is not applied.
			TbFontFamily storedFamily = oldFamily.get();
			storedFamily.setName(family.getName());
			storedFamily.setForeendUncommon(family.getForeendUncommon());
			storedFamily.setBackendUncommon(family.getBackendUncommon());
			storedFamily.setIsDefault(family.getIsDefault());
			// Loads whole entities, unlike the TbFontDao projection queries, so each font's
			// content is available for re-registration. This lookup does not filter on isDelete.
			List<TbFont> fonts = fontDao.findAll(new QuerySpecification("Q_familyId_S_EQ=" + family.getId()));
			// 更新字体名称 和 默认字体、生僻字参数到字库中
			for (TbFont font : fonts) {
				// Because the family was just unregistered, the existence check inside
				// saveFont2Mongo finds nothing, and each font is registered under the new name and
				// flags. An engine failure throws out of save.
				fontService.saveFont2Mongo(font, storedFamily);
			}
			familyDao.save(storedFamily);
		} else {
			familyDao.save(family);
		}
	}
	
	/**
	 * At most one family whose isDelete is not YES may carry the frontend rare-character flag. A
	 * null or false flag skips the check.
	 */
	private void checkForeendUncommon(TbFontFamily family) {
		Boolean foreendUncommon = family.getForeendUncommon();
		if (!Boolean.TRUE.equals(foreendUncommon)) return;
		// For example, saving id f2 with the flag set counts with
		// Q_foreendUncommon_B_EQ=true;Q_isDelete_N_NE=<TbFontFamily.YES>;Q_id_S_NE=f2.
		String filter = "Q_foreendUncommon_B_EQ=" + foreendUncommon + ";Q_isDelete_N_NE=" + TbFontFamily.YES;
		if (StringUtils.isNotEmpty(family.getId())) {
			filter += ";Q_id_S_NE=" + family.getId();
		}
		long count = familyDao.count(new QuerySpecification<>(filter));
		if (count > 0) throw new BusinessException("已存在前端生僻字");
	}

	/**
	 * Same rule as the frontend check, applied to the backend rare-character flag.
	 */
	private void checkBackendUncommon(TbFontFamily family) {
		Boolean backendUncommon = family.getBackendUncommon();
		if (!Boolean.TRUE.equals(backendUncommon)) return;
		String filter = "Q_backendUncommon_B_EQ=" + backendUncommon + ";Q_isDelete_N_NE=" + TbFontFamily.YES;
		if (StringUtils.isNotEmpty(family.getId())) {
			filter += ";Q_id_S_NE=" + family.getId();
		}
		long count = familyDao.count(new QuerySpecification<>(filter));
		if (count > 0) throw new BusinessException("已存在后端生僻字");
	}

	/**
	 * Only one family that is not flagged deleted may have isDefault equal to TbFontFamily.YES.
	 * Any other value, including null, skips the check.
	 */
	private void checkDefault(TbFontFamily family) {
		Integer isDefault = family.getIsDefault();
		if (!TbFontFamily.YES.equals(isDefault)) return;
		String filter = "Q_isDefault_N_EQ=" + isDefault + ";Q_isDelete_N_NE=" + TbFontFamily.YES;
		if (StringUtils.isNotEmpty(family.getId())) {
			filter += ";Q_id_S_NE=" + family.getId();
		}
		long count = familyDao.count(new QuerySpecification<>(filter));
		if (count > 0) throw new BusinessException("已存在默认字体");
	}

	/**
	 * Uses deleteById, a physical delete rather than the logicallyDelete update. Fonts belonging
	 * to the family are not touched here.
	 */
	@Override
	public void delete(String id, String userid) {
		Optional<TbFontFamily> optional = familyDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("字体系列不存在");
		}
		TbFontFamily family = optional.get();
		// As in save, the owner check is skipped when login is "disable". Otherwise userid must be
		// non-null.
		if (!projectConfig.getLogin().equals("disable")){
			if (!userid.equals(family.getUserid())) {
				throw new BusinessException("没有权限");
			}
		}
		// The row is deleted before the engine call, and engine errors are only logged, so the
		// database delete stands even if the engine still holds the family.
		familyDao.deleteById(id);
		IFontManager fontManager = msClient.getClient().getFontManager();
		try {
			fontManager.unRegisterByFamily(family.getName());
		} catch (Exception e) {
			logger.info("引擎删除字体出错：", e);
		}
	}

	@Override
	public Page<TbFontFamily> getList(FontQueryBean query) {
		// pageIndex goes straight to PageRequest.of, which is zero-based and rejects a negative
		// index or fewer than one row.
		Integer page = query.getPageIndex();
		Integer rows = query.getRows();
		// A null specification applies no filter, so families with isDelete set are listed too.
		// Rows sort by isDefault descending, then createTime descending.
		Page<TbFontFamily> result = familyDao.findAll(null,
				PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC, "isDefault", "createTime")));
		// An empty page is returned as is, without running the font query.
		if (result == null || result.getContent().size() == 0) return result;
		String[] ids = new String[result.getContent().size()];
		for (int i = 0; i < result.getContent().size(); i++) {
			ids[i] = result.getContent().get(i).getId();
		}
		// One query fetches the fonts for every family on the page, and the results are grouped
		// here by familyId.
		Map<String, List<TbFont>> fontMap = new HashMap<String, List<TbFont>>();
		List<TbFont> fonts = fontDao.findAllByFamilyIds(ids);
		for (TbFont font : fonts) {
			List<TbFont> fontList = fontMap.get(font.getFamilyId());
			if (fontList == null) {
				fontMap.put(font.getFamilyId(), (fontList = new ArrayList<TbFont>()));
			}
			fontList.add(font);
		}
		for (TbFontFamily family : result.getContent()) {
			// A family with no undeleted fonts gets null rather than an empty list.
			family.setFonts(fontMap.get(family.getId()));
		}
		return result;
	}

}
