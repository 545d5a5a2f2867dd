/*
 * Contract for saving, deleting and paging font families.
 */
package org.lanvitia.manager.font.mvc.service;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.font.mvc.bean.FontQueryBean;
import org.lanvitia.manager.font.mvc.dto.TbFontFamily;

public interface IFontFamilyService {

	/**
	 * 创建字体分组，如果已存在，则编辑
	 * @param family 字体分组
	 */
	void save(TbFontFamily family);

	/**
	 * userid is checked against the family's owner unless login is disabled.
	 */
	void delete(String id, String userid);

	/**
	 * Returns one page of families, each with its fonts attached.
	 */
	Page<TbFontFamily> getList(FontQueryBean query);

}
