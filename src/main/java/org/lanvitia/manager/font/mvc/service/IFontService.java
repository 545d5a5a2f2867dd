/*
 * Contract for listing, uploading and deleting single font files, and for pushing a stored font
 * into the map engine.
 */
package org.lanvitia.manager.font.mvc.service;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.font.mvc.bean.FontQueryBean;
import org.lanvitia.manager.font.mvc.dto.TbFont;
import org.lanvitia.manager.font.mvc.dto.TbFontFamily;

public interface IFontService {

	List<TbFont> getFontList(FontQueryBean query);

	/**
	 * fontStyle and fontWeight are later matched against the engine's enum names.
	 */
	void uploadFont(String fontFamilyId, String fontStyle, String fontWeight, MultipartFile file);

	/**
	 * ids is a single comma-separated string.
	 */
	void delete(String ids);

	/**
	 * Registers with the engine only when no entry exists for that family name, style, weight and
	 * type.
	 */
	void saveFont2Mongo(TbFont font, TbFontFamily family);

}
