/*
 * Manages texture groups: saving with a duplicate-name check, paged filtered listing, cascading
 * delete and per-user counting. Filters are semicolon-joined Q_ strings for QuerySpecification.
 * The login setting decides both whether listings are limited to the caller and whether checkOwner
 * enforces ownership on save and delete. getGroupsWithTextures builds on getTextureGroups and
 * fetches thumbnails for the whole page in one texture-service call.
 */
package org.lanvitia.manager.texture.mvc.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.texture.mvc.bean.query.GroupQueryBean;
import org.lanvitia.manager.texture.mvc.bean.query.TextureQueryBean;
import org.lanvitia.manager.texture.mvc.dao.TbTextureDao;
import org.lanvitia.manager.texture.mvc.dao.TbTextureGroupDao;
import org.lanvitia.manager.texture.mvc.dto.TbTextureGroupEntity;
import org.lanvitia.manager.texture.mvc.dto.VTextureGroupEntity;
import org.lanvitia.manager.texture.mvc.service.IGroupService;
import org.lanvitia.manager.texture.mvc.service.ITextureService;

@Service
@Transactional
public class GroupServiceImpl implements IGroupService {

	@Autowired
	private TbTextureDao textureDao;
	@Autowired
	private TbTextureGroupDao textureGroupDao;
	@Autowired
	private ITextureService textureService;
	@Autowired
	private ProjectConfig projectConfig;

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public void save(String json, String userid) throws Exception {
		TbTextureGroupEntity textureGroup = JSON.parseObject(json, TbTextureGroupEntity.class);
		String groupId = textureGroup.getId();
		// A clash is another group with the same name and iconType. On update the id NE filter
		// stops a group matching itself, so saving g1 under its current name counts 0.
		StringBuffer filterParam = new StringBuffer().append(";Q_name_S_EQ=" + textureGroup.getName())
				.append(";Q_iconType_N_EQ=" + textureGroup.getIconType());
		if (StringUtils.isNotBlank(groupId)) {
			filterParam.append(";Q_id_S_NE=" + groupId);
		}

		long count = this.textureGroupDao.count(new QuerySpecification<>(filterParam.toString()));
		if (count > 0) {
			throw new BusinessException("该分组名称已存在！");
		}

		// A whitespace-only id passes isNotEmpty but not the isNotBlank check above, so it gets no
		// self-exclusion and then needs an existing row with that id.
		if (StringUtils.isNotEmpty(groupId)) {
			Optional<TbTextureGroupEntity> optional = textureGroupDao.findById(groupId);
			if (!optional.isPresent()) {
				throw new BusinessException("分组不存在");
			}
			checkOwner(optional.get(), userid);
			// Keeps the stored creation time; the owner is then reset to the caller in both
			// branches.
			textureGroup.setCreateTime(optional.get().getCreateTime());
		} else {
			// New ids are a random UUID without dashes, which is 32 hex characters.
			String id = UUID.randomUUID().toString().replace("-", "");
			textureGroup.setId(id);
			textureGroup.setCreateTime(new Date());
		}
		textureGroup.setUserid(userid);
		this.textureGroupDao.save(textureGroup);
	}

	@Override
	public Page<TbTextureGroupEntity> getGroupsWithTextures(GroupQueryBean filter, String userid) throws Exception {
		Integer type = filter.getType();
		Integer isDefault = filter.getIsDefault();

		Page<TbTextureGroupEntity> groups = getTextureGroups(filter, userid);
		List<TbTextureGroupEntity> results = groups.getContent();

		List<String> idsList = results.stream().map(TbTextureGroupEntity::getId).collect(Collectors.toList());

		TextureQueryBean textureFilter = new TextureQueryBean();
		textureFilter.setIsDefault(isDefault);
		textureFilter.setType(type);

		// An empty page gives an empty id list, and for that list getThumbTextures applies no
		// group filter.
		List<VTextureGroupEntity> textures = this.textureService.getThumbTextures(textureFilter, idsList, userid);

		// attach at most 12 thumbnails to each group
		for (int i = 0; i < results.size(); i++) {
			TbTextureGroupEntity group = results.get(i);
			List<VTextureGroupEntity> list = new ArrayList<>();
			// Matches keep the order the view query returned; a group with none gets an empty
			// list, not null.
			for (int j = 0; j < textures.size(); j++) {
				if (group.getId().equals(textures.get(j).getGroupId())) {
					list.add(textures.get(j));
					if (list.size() == 12) {
						break;
					}
				}
			}
			group.setTextures(list);
		}

		return groups;
	}

	/**
	 * 获取分组
	 */
	@Override
	public Page<TbTextureGroupEntity> getTextureGroups(GroupQueryBean filter, String userid) throws Exception {
		Integer type = filter.getType();
		Integer isDefault = filter.getIsDefault();
		Integer source = filter.getSource();
		String keyWord = filter.getKeyWord();
		Integer rows = filter.getRows();
		Integer pageIndex = filter.getPageIndex();

		List<String> params = new ArrayList<>();
		// Entries are added in this order. For example, type 1 and keyword road with login enabled
		// for user u give Q_iconType_N_EQ=1;Q_name_S_LK=road;Q_userid_S_EQ=u.
		if (type != null) {
			params.add("Q_iconType_N_EQ=" + type);
		}
		if (isDefault != null) {
			params.add("Q_isDefault_N_EQ=" + isDefault);
		}
		if (source != null) {
			params.add("Q_source_N_EQ=" + source);
		}
		if (StringUtils.isNotEmpty(keyWord)) {
			params.add("Q_name_S_LK=" + keyWord);
		}
		if (!projectConfig.getLogin().equals("disable")) {
			params.add("Q_userid_S_EQ=" + userid);
		}

		// A null specification makes findAll unrestricted, which only happens with login disabled
		// and no filter set.
		QuerySpecification<TbTextureGroupEntity> spec = null;
		if (!params.isEmpty()) {
			spec = new QuerySpecification<>(StringUtils.join(params, ";"));
		}
		// pageIndex is zero-based and rows must be at least 1, as PageRequest requires; the newest
		// groups come first.
		return textureGroupDao.findAll(spec,
				PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, new String[] { "createTime" })));
	}

	/**
	 * 删除分组，级联删除纹理
	 */
	@Override
	public void delete(GroupQueryBean filter, String userid) throws Exception {
		String id = filter.getId();
		Optional<TbTextureGroupEntity> optional = textureGroupDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("该分组不存在");
		}
		// The group row and its textures are removed by two bulk deletes in one transaction, so a
		// failure in either undoes both.
		checkOwner(optional.get(), userid);
		this.textureGroupDao.deleteById(id);
		this.textureDao.deleteByGroup(id);
	}

	/**
	 * Skipped when login is "disable"; otherwise the caller must be the stored owner.
	 */
	private void checkOwner(TbTextureGroupEntity group, String userid) {
		if (!projectConfig.getLogin().equals("disable") && !userid.equals(group.getUserid())) {
			throw new BusinessException("没有权限");
		}
	}

	@Override
	public Long count(String userid) {
		String filterParam = "Q_userid_S_EQ=" + userid;
		return this.textureGroupDao.count(new QuerySpecification<>(filterParam));
	}

}
