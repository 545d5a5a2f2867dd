package org.lanvitia.manager.style.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.dao.StyleTemplateDao;
import org.lanvitia.manager.style.mvc.dto.StyleTemplateEntity;
import org.lanvitia.manager.style.mvc.service.IStyleTemplateService;

/**
 * 样式模板：内置模板为资源 styletemplate/*.json，文件名即模板 id，json 的 name 为模板名称
 */
@Service
@Transactional
public class StyleTemplateServiceImpl implements IStyleTemplateService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private StyleTemplateDao styleTemplateDao;

	@Override
	public void saveStyleTemplate() {
		Resource[] resources;
		try {
			// classpath*: searches every jar and directory on the classpath, so two resources with
			// the same file name give the same id and leave only one row for it.
			resources = new PathMatchingResourcePatternResolver().getResources("classpath*:styletemplate/*.json");
		} catch (IOException e) {
			logger.error("读取样式模板失败", e);
			// A failed scan is logged and ends the method without saving anything or throwing to
			// the caller.
			return;
		}
		for (Resource resource : resources) {
			String id = FilenameUtils.getBaseName(resource.getFilename());
			// Lets the method run repeatedly: a second run saves only ids that are not stored yet.
			if (styleTemplateDao.existsById(id)) {
				continue;
			}
			try (InputStream in = resource.getInputStream()) {
				String content = IOUtils.toString(in, StandardCharsets.UTF_8);
				// Parsing only reads the name; the stored content is the original text. Malformed
				// JSON throws here, and an empty file gives null, which then fails on the next
				// line. Both failures are caught below, so that file is skipped.
				JSONObject style = JSON.parseObject(content);
				StyleTemplateEntity template = new StyleTemplateEntity();
				template.setId(id);
				// defaultIfEmpty falls back to the id when name is missing or empty, so a
				// road.json without a name is saved as road.
				template.setName(StringUtils.defaultIfEmpty(style.getString("name"), id));
				template.setStylecontent(GzipUtils.compress(content, "UTF-8"));
				template.setCreatetime(new Date());
				styleTemplateDao.save(template);
				logger.info("已保存样式模板：" + id);
			} catch (Exception e) {
				logger.error("保存样式模板失败：" + id, e);
			}
		}
	}

	@Override
	public Page<StyleTemplateEntity> list(BaseStyleQueryBean filter) {
		// A null specification makes findAll apply no filter; otherwise the keyword builds the
		// string Q_name_S_LK=<keyword>, e.g. Q_name_S_LK=road.
		QuerySpecification<StyleTemplateEntity> spec = StringUtils.isEmpty(filter.getKeyWord()) ? null
				: new QuerySpecification<>("Q_name_S_LK=" + filter.getKeyWord());
		// Sorted ascending by name; with the defaults 0 and 10, the first ten templates by name
		// come back.
		return styleTemplateDao.findAll(spec, PageRequest.of(filter.getPageIndex(), filter.getRows(), Sort.by(Sort.Direction.ASC, "name")));
	}

	@Override
	public StyleTemplateEntity getStyleTemplateById(String id) {
		// An unknown id throws BusinessException instead of returning null.
		return styleTemplateDao.findById(id).orElseThrow(() -> new BusinessException("样式模板不存在"));
	}
}
