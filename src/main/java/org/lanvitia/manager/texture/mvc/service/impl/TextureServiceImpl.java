/*
 * Stores textures as database rows and mirrors them into a texture manager obtained from msClient.
 * add validates names and svg content, saves each upload with a running index and pushes it to the
 * manager. delete and rename change rows first and the manager second, while syncTextures2zk
 * re-pushes stored rows. Failures from manager add or remove are rethrown as BusinessException,
 * which is unchecked. Under the class-level @Transactional that rolls back the call's row changes,
 * while manager changes already made remain. Reads use the VTextureGroupEntity view or
 * TbTextureDao with Q_ filter strings.
 */
package org.lanvitia.manager.texture.mvc.service.impl;

import com.northpool.service.config.Constants;
import com.northpool.service.config.texture.TextureBean;
import com.northpool.service.config.texture.TextureShell;
import com.northpool.service.manager.texture.ITextureManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.texture.mvc.bean.query.TextureQueryBean;
import org.lanvitia.manager.texture.mvc.dao.TbTextureDao;
import org.lanvitia.manager.texture.mvc.dao.VTextureGroupDao;
import org.lanvitia.manager.texture.mvc.dto.TbTextureEntity;
import org.lanvitia.manager.texture.mvc.dto.VTextureGroupEntity;
import org.lanvitia.manager.texture.mvc.service.IGroupService;
import org.lanvitia.manager.texture.mvc.service.ITextureService;

@Service
@Transactional
public class TextureServiceImpl implements ITextureService {

	@Autowired
	private TbTextureDao textureDao;
	@Autowired
	private VTextureGroupDao vTextureGroupDao;
	@Autowired
	private TbStyleDao styleDao;
	@Autowired
	private IGroupService groupService;
	@Autowired
	private MapServerClient msClient;

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public List<VTextureGroupEntity> getThumbTextures(TextureQueryBean filter, List<String> ids, String userid) {
		@SuppressWarnings("rawtypes")
		QuerySpecification specification = null;
		// Null or empty ids leave the specification null and return every view row; [g1,g2] gives
		// Q_groupId_S_IN=g1,g2.
		if (ids != null && !ids.isEmpty()) {
			specification = new QuerySpecification<>("Q_groupId_S_IN=" + StringUtils.join(ids, ","));
		}
		return vTextureGroupDao.findAll(specification);
	}

	@Override
	public void add(TextureQueryBean filter, String userid) throws Exception {
		String groupId = filter.getGroupId();
		String content = filter.getContent();
		String name = filter.getName();
		String iconType = filter.getIconType();
		// These are parallel lists: contents split on "-,-" because each item contains a comma
		// before its base64 payload, while names and types split on "@#". Index i of each must
		// describe the same upload.
		String[] contentsArr = content.split("-,-");
		String[] iconTypeArr = iconType.split("@#");
		String[] namesArr = name.split("@#");

		// Any name already in the target group rejects the whole batch, and the message lists
		// every clash.
		List<String> names = this.textureDao.findSameNames(namesArr, groupId);

		if (names != null && names.size() > 0) {
			throw new BusinessException("图片\"" + StringUtils.join(names, "\", \"") + "\"已存在");
		}

		// svg files that embed <image> elements are rejected
		List<String> errorSvgs = new ArrayList<>();
		int len = contentsArr.length;
		for (int i = 0; i < len; i++) {
			// Only svg items are checked: the base64 after the first comma is decoded as GBK text
			// and searched for "<image". All offenders are collected before one throw, so nothing
			// is saved.
			if ("svg".equals(iconTypeArr[i])) {
				byte[] decodeContent = Base64.decodeBase64(contentsArr[i].split(",")[1].getBytes("GBK"));
				String keyStr = new String(decodeContent, "GBK");
				if (keyStr.indexOf("<image") != -1) {
					errorSvgs.add("'" + namesArr[i] + "'");
				}
			}
		}
		if (errorSvgs.size() > 0) {
			throw new BusinessException("图片名称为：" + StringUtils.join(errorSvgs, ",") + "的svg图片不符合要求，不可上传！");
		}

		ITextureManager manager = msClient.getClient().getTextureManager();

		// Indexes continue the group's sequence: max 5 with three uploads gives 6, 7, 8, and a
		// group with no textures (null) gives 0, 1, 2.
		Long maxIndex = this.textureDao.findMaxIndex(groupId);
		for (int i = 0; i < contentsArr.length; i++) {
			TbTextureEntity data = new TbTextureEntity();
			String id = UUID.randomUUID().toString().replace("-", "");
			data.setId(id);
			data.setContent(contentsArr[i]);
			data.setType(iconTypeArr[i]);
			data.setUserid(userid);
			data.setCreateTime(new Date());
			data.setIndex(maxIndex == null ? i : maxIndex + i + 1);
			data.setName(namesArr[i]);
			data.setGroupId(groupId);
			TbTextureEntity nTexture = textureDao.save(data);

			// Each upload is pushed right after its row is saved. A manager failure on the third
			// upload rolls back all three rows, but the first two stay in the manager.
			saveTexture2Mongo(nTexture.getId(), contentsArr[i], iconTypeArr[i], namesArr[i], manager);
		}
	}

	/**
	 * Builds a TextureBean from a content string of the form prefix,base64 and adds it only when
	 * the manager has no entry under that id, so existing entries are not replaced.
	 */
	private void saveTexture2Mongo(String id, String contentStr, String iconType, String name,
			ITextureManager manager) {
		BufferedImage img = null;
		try {
			byte[] decodeContent = Base64.decodeBase64(contentStr.split(",")[1].getBytes("GBK"));
			// ImageIO.read returns null when no installed reader knows the format, as for svg with
			// the JDK's own readers, leaving width and height null.
			img = ImageIO.read(new ByteArrayInputStream(decodeContent));
		} catch (IOException e) {
			throw new BusinessException("读取文件错误");
		}
		Integer width = null, height = null;
		if (null != img) {
			width = img.getWidth();
			height = img.getHeight();
		}
		TextureBean textureBean = new TextureBean();
		textureBean.setId(id);
		textureBean.setName(name);
		// Any type other than png, in any letter case, is sent as svg.
		textureBean.setType(
				"png".equalsIgnoreCase(iconType) ? Constants.TEXTURE_TYPE.png : Constants.TEXTURE_TYPE.svg);
		textureBean.setContent(contentStr);
		// This is the length of the whole string, prefix and base64 text, not of the decoded
		// image.
		textureBean.setContentLength((long) contentStr.length());
		textureBean.setWidth(width);
		textureBean.setHeight(height);
		com.northpool.service.config.texture.ITextureService textureService = new TextureShell(textureBean);
		List<com.northpool.service.config.texture.ITextureService> list = new ArrayList<>();
		list.add(textureService);
		if (manager.get(textureService.getId()) == null) {
			try {
				manager.add(list);
			} catch (Exception e) {
				logger.error("引擎保存纹理出错：", e);
				throw new BusinessException("引擎出错，" + e.getMessage());
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void delete(String ids, String userid) throws Exception {
		String[] idsArr = ids.split(",");

		// Rows go in one bulk delete first, then each id the manager knows is removed. An error
		// stops the loop and rolls back the rows, while ids already removed stay removed.
		this.textureDao.deleteByIds(idsArr);

		for (String id : idsArr) {
			ITextureManager manager = msClient.getClient().getTextureManager();
			if (manager.get(id) != null) {
				try {
					manager.remove(new String[] { id });
				} catch (Exception e) {
					logger.error("引擎出错：", e);
					throw new BusinessException("引擎出错，" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 移动分组
	 */
	@Override
	public void move(String ids, String groupId, String userid) {
		String[] idArr = ids.split(",");
		List<String> names = textureDao.findNamesByIds(idArr);
		// The move is refused if any selected name already exists in the target group. That
		// includes moves into the group the textures are already in, since they match themselves.
		List<String> sameNames = textureDao.findSameNames(names.toArray(new String[names.size()]), groupId);

		if (sameNames != null && sameNames.size() > 0) {
			throw new BusinessException("该分组下已存在名为\"" + StringUtils.join(sameNames, "\",\"") + "\"的图片!");
		}
		textureDao.moveGroup(groupId, idArr);
	}

	/**
	 * 重命名纹理
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void rename(String id, String name, String userid) {
		Optional<TbTextureEntity> optional = textureDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("该素材不存在");
		}
		TbTextureEntity texture = optional.get();
		// Names are unique per group: renaming t1 to a while t2 in that group is named a counts 1,
		// and t1 itself is excluded by the NE filter.
		String param = "Q_name_S_EQ=" + name + ";Q_groupId_S_EQ=" + texture.getGroupId()
				+ ";Q_id_S_NE=" + id;
		long count = this.textureDao.count(new QuerySpecification(param));
		if (count > 0) {
			throw new BusinessException("名称\"" + name + "\"已存在");
		}

		this.textureDao.updateName(name, id);

		ITextureManager manager = msClient.getClient().getTextureManager();
		// An existing manager entry is removed and the same object re-added under the new name. A
		// texture absent from the manager gets only the row update, and a failure here undoes it.
		com.northpool.service.config.texture.ITextureService textureService = manager.get(id);
		if (textureService != null) {
			try {
				manager.remove(new String[] { id });
				textureService.getBean().setName(name);
				List<com.northpool.service.config.texture.ITextureService> list = new ArrayList<>();
				list.add(textureService);
				manager.add(list);
			} catch (Exception e) {
				logger.error("引擎修改素材报错：", e);
				throw new BusinessException("引擎出错，" + e.getMessage());
			}
		}
	}

	@Override
	public List<VTextureGroupEntity> getTextures(TextureQueryBean filter, String userid) {
		String ids = filter.getIds();
		String name = filter.getName();
		String groupId = filter.getGroupId();
		Integer isDefault = filter.getIsDefault();
		Integer type = filter.getType();

		List<String> filterParam = new ArrayList<>();
		if (StringUtils.isNotEmpty(ids)) {
			filterParam.add("Q_id_S_IN=" + ids);
		}
		if (StringUtils.isNotEmpty(name)) {
			filterParam.add("Q_name_S_LK=" + name);
		}
		if (StringUtils.isNotEmpty(groupId)) {
			filterParam.add("Q_groupId_S_EQ=" + groupId);
		}
		// Applied only when isDefault equals TbTextureEntity.DEFAULT; any other value, null
		// included, adds no condition.
		if (TbTextureEntity.DEFAULT.equals(isDefault)) {
			filterParam.add("Q_isDefault_N_EQ=" + isDefault);
		}
		if (type != null) {
			filterParam.add("Q_iconType_N_EQ=" + type);
		}

		// Newest first, with id breaking ties between equal creation times so the order is
		// repeatable.
		return vTextureGroupDao.findAll(new QuerySpecification(StringUtils.join(filterParam, ";")),
				Sort.by(new Sort.Order(Sort.Direction.DESC, "createTime"), new Sort.Order(Sort.Direction.ASC, "id")));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<TbTextureEntity> getTexturesByIds(String ids) {
		// ids goes unchanged into the IN filter as a comma-separated list.
		String queryFilter = "Q_id_S_IN=" + ids;
		return this.textureDao.findAll(new QuerySpecification(queryFilter));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void syncTextures2zk(String ids, Long startTime) {
		// Selects by ids, by createTime at or after startTime, by both, or, with neither, every
		// texture; an empty result throws.
		List<String> param = new ArrayList<>();
		if (StringUtils.isNotEmpty(ids)) {
			param.add("Q_id_S_IN=" + ids);
		}
		if (startTime != null) {
			param.add("Q_createTime_D_GE=" + startTime);
		}
		QuerySpecification<TbTextureEntity> specification = null;
		if (!param.isEmpty()) {
			specification = new QuerySpecification<>(StringUtils.join(param, ";"));
		}
		List<TbTextureEntity> textures = textureDao.findAll(specification);
		if (textures == null || textures.isEmpty()) {
			throw new BusinessException("没有需要同步的符号或纹理");
		}
		ITextureManager manager = msClient.getClient().getTextureManager();
		List<String> error = new ArrayList<>();
		// A failing texture is logged and recorded as name.type, for example road.png, and the
		// rest still run; one exception then lists all failures.
		for (TbTextureEntity texture : textures) {
			try {
				logger.debug("同步符号或纹理: {}", texture.toString());
				// clearDirty runs before each push; saveTexture2Mongo then adds the texture only
				// if the manager's get returns null for that id.
				manager.clearDirty(texture.getId());
				saveTexture2Mongo(texture.getId(), texture.getContent(), texture.getType(), texture.getName(), manager);
			} catch (Exception e) {
				logger.error("同步符号或纹理出错：", e);
				error.add(texture.getName() + "." + texture.getType());
			}
		}
		if (error.size() > 0) {
			throw new BusinessException("以下符号或纹理同步出错：" + StringUtils.join(error, ", "));
		}
	}

	public void clearDirtyData() {
		this.msClient.getClient().getTextureManager();
	}

	@Override
	public List<String> checkExists(String ids) {
		// Returns the given ids that lack a texture row: a,b,c with rows a and c gives [b]. Empty
		// input returns an empty list without a query.
		if (StringUtils.isEmpty(ids)) {
			return new ArrayList<>();
		}
		String[] idArr = ids.split(",");
		List<String> idList = Arrays.asList(idArr);
		List<String> result = this.textureDao.getIds(idList);
		// Size equality is a shortcut. With duplicates, a,a and row a differ in size, but the
		// filter finds nothing missing and returns an empty list.
		if (idList.size() != result.size()) {
			return idList.stream().filter(id -> !result.contains(id)).collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

}
