/*
 * Manages map styles kept both as rows read and written through TbStyleDao and as copies in the
 * map engine reached through MapServerClient. Every create and update ends in the private
 * save(TbStyleEntity, byte[], Boolean). That method checks the required fields, the owning service
 * and the uniqueness of the (styleId, belongService) pair. It then queues the engine push on the
 * MapserverTaskChain, syncs the service's label flag from the engine's layers and persists the
 * row. Style content is stored as the byte array produced by GzipUtils, and the export, Excel and
 * filter methods unpack it again. Queries are semicolon-joined "Q_field_type_op=value" strings
 * handed to QuerySpecification.
 */
package org.lanvitia.manager.style.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBean;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.manager.abstractclass.NotFoundException;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.aop.MapserverTransactional;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.task.MapserverTaskChain;
import org.lanvitia.manager.base.task.MapserverTransactionManager;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.base.utils.HttpConnectionUtil;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.service.data.mvc.dao.VTbDataServiceDao;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;
import org.lanvitia.manager.style.mvc.bean.LevelFilter;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.bean.query.ImportStyleBean;
import org.lanvitia.manager.style.mvc.dao.SimpleStyleDao;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.style.mvc.dto.SimpleStyleEntity;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;
import org.lanvitia.manager.style.mvc.service.IStyleService;
import org.lanvitia.manager.style.utils.Style2ExcelUtils;
import org.lanvitia.manager.style.utils.StyleFilterParser;

/**
 * Every public method runs inside a Spring transaction and also carries MapserverTransactional,
 * alongside the task chain that saveStyle2MapServer draws from MapserverTransactionManager.
 */
@Service
@Transactional
@MapserverTransactional
public class StyleServiceImpl implements IStyleService {

	@Autowired
	private TbStyleDao styleDao;
	@Autowired
	private SimpleStyleDao simpleStyleDao;
	@Autowired
	JdbcTemplate jdbcTemplate;
	@Autowired
	private IVectorServiceService vectorService;
	@Autowired
	private MapServerClient msClient;
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private TbVectorServiceDao serviceDao;
	@Autowired
	private VTbDataServiceDao vTbDataServiceDao;
	@Autowired
	ProjectConfig projectConfig;

	/**
	 * 保存或更新样式文件 <br/>
	 *
	 * @param metaData
	 * @param styleContent
	 * @param isUpdate
	 */
	@Override
	public SimpleStyleEntity save(String metaData, byte[] styleContent, Boolean isUpdate) {
		// The metadata is parsed twice. The generic object reads keys that are not entity fields
		// (tempServiceId, newServiceName, newServiceAlias), and the typed parse fills the style
		// entity.
		JSONObject jMetaData = JSON.parseObject(metaData);
		TbStyleEntity style = JSON.parseObject(metaData, TbStyleEntity.class);
		String tempServiceId = jMetaData.getString("tempServiceId");
		// With a temp service id, the style's belongService is replaced by the new service name
		// before the common save, which then looks the service up by that name.
		if (StringUtils.isNotEmpty(tempServiceId)) {
			String serviceName = jMetaData.getString("newServiceName");
			String serviceAlias = jMetaData.getString("newServiceAlias");
			style.setBelongService(serviceName);
			vectorService.registerByTemp(tempServiceId, serviceName, serviceAlias, style.getStyleId());
		}
		return this.save(style, styleContent, isUpdate);
	}

	@Override
	public SimpleStyleEntity save(String metaData, byte[] styleContent, Boolean isUpdate, String sourceApp, String userId) {
		// Same temp-service handling as the three-argument save. After the common save it stamps
		// the owner and source app on the service row and notifies the atlas application.
		JSONObject jMetaData = JSON.parseObject(metaData);
		TbStyleEntity style = JSON.parseObject(metaData, TbStyleEntity.class);
		String tempServiceId = jMetaData.getString("tempServiceId");
		if (StringUtils.isNotEmpty(tempServiceId)) {
			String serviceName = jMetaData.getString("newServiceName");
			String serviceAlias = jMetaData.getString("newServiceAlias");
			style.setBelongService(serviceName);
			vectorService.registerByTemp(tempServiceId, serviceName, serviceAlias, style.getStyleId());
		}
		SimpleStyleEntity styleEntity = this.save(style, styleContent, isUpdate);
		String belongService = styleEntity.getBelongService();
		// The service is looked up by the belongService of the saved style, which the common save
		// has already required to exist.
		TbVectorServiceEntity vectorService = this.serviceDao.findByName(belongService);
		vectorService.setUserid(userId);
		vectorService.setSourceApp(sourceApp);
		this.serviceDao.save(vectorService);
		// Names and values pair up by position. dataServiceIds is joined with commas, so ["a","b"]
		// is posted as "a,b".
		String[] paraNames = {"dataServiceIds", "serviceName", "serviceAliasName", "serviceId", "defaultStyleId"};
		Object[] values = {StringUtils.join(vectorService.getDataServiceIds(), ","), vectorService.getName(), vectorService.getAlias(), vectorService.getId(),
				vectorService.getDefaultstyle()};
		String url = projectConfig.getAtlasMapUrl() + "/atlasVtile/publishServiceByManager.do";
		try {
			HttpConnectionUtil.postForm(url, paraNames, values);
			return styleEntity;
		} catch (Exception e) {
			this.logger.error("请求失败: " + e.getMessage());
			throw new RuntimeException("未同步至应用: " + sourceApp);
		}
	}

	@Override
	public SimpleStyleEntity saveByJson(String metaData, String styleContent, Boolean isUpdate) {
		// The JSON text is turned into bytes with GzipUtils.compress using UTF-8, copied into an
		// array of the same length and passed to the metadata save.
		byte[] bytes = null;
		try {
			byte[] compress = GzipUtils.compress(styleContent, "UTF-8");
			bytes = new byte[compress.length];
			for (int i = 0; i < compress.length; i++) {
				bytes[i] = compress[i];
			}
		} catch (Exception e) {
			// A compression failure is logged and rethrown as a BusinessException, so no save is
			// attempted.
			logger.error("样式压缩失败：", e);
			throw new BusinessException("样式压缩失败," + e.getMessage());
		}

		return save(metaData, bytes, isUpdate);
	}

	@Override
	public void deleteByStyleIdAndService(String styleId, String belongService) {
		// Both conditions must match, so the same styleId under another service is left alone. The
		// row is then removed by its primary id.
		String param = "Q_styleId_S_EQ=" + styleId + ";Q_belongService_S_EQ=" + belongService;
		Optional<TbStyleEntity> optional = styleDao.findOne(new QuerySpecification<>(param));
		if (!optional.isPresent()) {
			throw new BusinessException("该样式不存在");
		}
		styleDao.deleteById(optional.get().getId());
	}

	@Override
	public File export(String belongService, String styleId, Long id) throws IOException {
		return null;
	}
	@Override
	public File exportStyle2Excel(String belongService, String styleId,int[] styleContent) throws Exception {
		String styleConStr = null;
		if(styleContent!=null&&styleContent.length>0) {
			styleConStr = decomStyleContent(styleContent);
		}else {
			styleConStr = getStyleContent(belongService,styleId);
		}
		// The file name joins service, style and the current millis. For service "roads" and style
		// "s1" it becomes <tmpdir>/roads-s1-<millis>.xlsx.
		StringBuffer filePath = new StringBuffer(System.getProperty("java.io.tmpdir")).append(File.separator);
		filePath.append(belongService).append("-").append(styleId)
				.append("-").append(System.currentTimeMillis()).append(".xlsx");
		// Both paths are canonicalized before the prefix test, so a service or style id containing
		// ".." or separators that resolves outside tmpdir is rejected before anything is written.
		File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		File exportFile = new File(filePath.toString()).getCanonicalFile();
		if (!exportFile.toPath().startsWith(tempDir.toPath())) {
			throw new BusinessException("导出文件路径非法");
		}
		Style2ExcelUtils.getInstance().export(styleConStr,filePath.toString());
		return new File(filePath.toString());
	}

	/**
	 * 获取服务的某个样式字符串
	 * @param belongService
	 * @param styleId
	 * @return
	 */
	private String getStyleContent(String belongService, String styleId) {
		// Looks the style up by styleId and owning service, then returns its stored bytes unpacked
		// by GzipUtils.uncompressed.
		String filterParam = "Q_styleId_S_EQ=" + styleId;
		filterParam += ";"+"Q_belongService_S_EQ="+belongService;
		TbStyleEntity style = styleDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
		if(style==null){
			throw new BusinessException("样式不存在");
		}
		try {
			return GzipUtils.uncompressed(style.getStylecontent());
		} catch (IOException e) {
			logger.error("样式解压失败,服务："+belongService+"样式："+styleId,e);
			throw new BusinessException("样式信息解压失败，"+e.getMessage());
		}
	}

	/**
	 * 解压缩样式内容<br>
	 *
	 * @return 解压后的样式字符串<br>
	 */
	private String decomStyleContent(int[] styleContent) {
		// Each int is narrowed to a byte by keeping its low 8 bits, so 255 becomes -1 and 31 stays
		// 31, before the bytes are unpacked.
		byte[] dataArr = new byte[styleContent.length];
		for (int i = 0; i < styleContent.length; i++) {
			dataArr[i] = (byte) styleContent[i];
		}
		try {
			return GzipUtils.uncompressed(dataArr);
		} catch (IOException e) {
			logger.error("样式解压失败",e);
			throw new BusinessException("样式信息解压失败，"+e.getMessage());
		}

	}

	/**
	 * 保存样式
	 */
	private SimpleStyleEntity save(TbStyleEntity style, byte[] styleContent, Boolean isUpdate) {
		String name = style.getName();
		String styleId = style.getStyleId();
		String belongService = style.getBelongService();
		// Name, styleId and belongService are required on both the create and the update path.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(styleId) || StringUtils.isEmpty(belongService)) {
			throw new BusinessException("地图名称、服务名和样式id为必填项！");
		}
		// The owning service must already have a row, otherwise nothing is written.
		TbVectorServiceEntity vectorService = this.serviceDao.findByName(belongService);
		if (vectorService == null) {
			throw new BusinessException("未找到地图服务: " + belongService);
		}
		Date now = new Date();
		// A null isUpdate is treated as a create.
		if (isUpdate != null && isUpdate) {// 为更新样式
			// Updates locate the existing row by primary id, so the incoming metadata must carry
			// the id.
			Optional<TbStyleEntity> optional = styleDao.findById(style.getId());
			if (!optional.isPresent()) {
				throw new BusinessException("您编辑的数据不存在");
			}
			TbStyleEntity old = optional.get();
			// If the old styleId was the service default, the default follows the rename. With old
			// "a" and new "b" the service default becomes "b".
			if (vectorService != null && old.getStyleId().equals(vectorService.getDefaultstyle())) {//修改的是默认样式
				serviceDao.updateDefaultStyleByName(belongService, styleId);
			}
			// 判断样式id是否存在
			String filterParam = "Q_styleId_S_EQ=" + styleId;
			filterParam += ";"+"Q_belongService_S_EQ="+belongService;
			// Excluding the row's own id lets an update keep its current styleId without clashing
			// with itself.
			filterParam += ";"+"Q_id_S_NE="+style.getId();
			Optional<TbStyleEntity> sameStyleId = styleDao.findOne(new QuerySpecification(filterParam));
			if (sameStyleId.isPresent()) {
				throw new BusinessException("样式ID\""+styleId+"\"已存在");
			}
			// The engine update is queued before the row is saved. It removes the engine copy
			// under the old id when the styleId changed.
			updateStyle2MapServer(belongService,old.getStyleId(), styleId, styleContent,style);
			// The cache is dropped under the old id only when the styleId changed.
			if (!old.getStyleId().equals(styleId)) {
				removeCache(belongService, old.getStyleId());
			}
		} else {// 新建数据
			String filterParam = "Q_styleId_S_EQ=" + styleId;
			filterParam += ";"+"Q_belongService_S_EQ="+belongService;
			// A create fails if any row already has this (styleId, belongService) pair.
			Optional<TbStyleEntity> optional = styleDao.findOne(new QuerySpecification(filterParam));
			if (optional.isPresent()) {
				throw new BusinessException("样式ID\""+styleId+"\"已存在");
			}
			style.setCreatetime(now);
			// A new style keeps the owner the caller set, as importStyle does, else the unknown user id.
			style.setUserid(StringUtils.defaultIfEmpty(style.getUserid(), LoginUtils.UNKNOWN_USER_ID));
			// Only creates set createtime and fill in the owner. The engine push is queued before
			// the row is saved.
			saveStyle2MapServer(belongService,styleId, styleContent,style);
		}
		// updatetime and the content bytes are set on both paths.
		style.setUpdatetime(now);
		style.setStylecontent(styleContent);//样式内容
		// The label flag is recomputed from the engine's view of the service. The scan stops at
		// the first layer that has a label.
		IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
		IVectorService iVectorService = manager.get(belongService);
		if(iVectorService !=null){
			VectorServiceBean bean = iVectorService.getBean();
			Map<String, LayerBean> layerMap = bean.getLayerMap();
			boolean isHaveLabel = false;
			for (LayerBean layer : layerMap.values()) {
				if (layer.isHaveLabel()){
					isHaveLabel = true;
					break;
				}
			}
			// The service row is written only when the stored flag differs from the computed one.
			if(!vectorService.getHaslabel().equals(isHaveLabel)){
				serviceDao.updateHasLabel(vectorService.getId(),isHaveLabel);
			}
		}
		// A missing id gets a random UUID with its dashes stripped, giving 32 hex characters.
		if(StringUtils.isEmpty(style.getId())){
			String id = UUID.randomUUID().toString().replace("-", "");
			style.setId(id);
		}
		styleDao.save(style);
		// The caller receives the simple view of the saved entity, not the full row with its
		// content bytes.
		return style.simple();
	}

	/**
	 * 清除样式缓存
	 * @param belongService
	 * @param styleId
	 */
	private void removeCache(String belongService, String styleId) {
		// A cache-drop failure is only logged as a warning, so it never aborts the surrounding
		// save.
		IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
		IVectorService vectorService = vectorServiceManager.get(belongService);
		if(vectorService!=null){
			try {
				vectorService.getCacheInfo().drop(belongService,styleId);
			} catch (Exception e) {
				logger.warn("清除服务\""+belongService+"\"的样式\""+styleId+"\"缓存失败",e);
			}
		}
	}

	/**
	 * 更新引擎样式
	 *
	 * @param oldStyleId
	 * @param styleId
	 * @param styleContent
	 */
	private void updateStyle2MapServer(String belongService, String oldStyleId, String styleId, byte[] styleContent, TbStyleEntity style) {
		// 如果不相等，删除老的样式
		if (!oldStyleId.equals(styleId)) {
			// Engine styles are keyed as belongService + "_" + styleId, for example "roads_s1". A
			// failed removal of the old key is logged and the save still proceeds.
			IStyleManager manager = msClient.getClient().getStyleManager();
			try {
				manager.remove(new String[] { belongService + "_" + oldStyleId });
			} catch (Exception e) {
				logger.error("删除样式失败", e);
			}
		}
		saveStyle2MapServer(belongService, styleId, styleContent,style);// 保存至引擎
	}

	/**
	 * 请求引擎保存样式
	 *
	 * @param belongService
	 * @param styleId
	 * @param styleContent
	 */
	private void saveStyle2MapServer(String belongService, String styleId, byte[] styleContent, TbStyleEntity style) {
		// Appends a SaveStyle2MapserverTask holding the client, ids, content and entity to the
		// chain from MapserverTransactionManager, then starts the chain.
		MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
		SaveStyle2MapserverTask task = new SaveStyle2MapserverTask(msClient, belongService, styleId, styleContent, style);
		MapserverTransactionManager.getTaskChain().addTask(task);
		taskChain.start();
	}

	/**
	 * 通过id获取具体样式信息
	 **/
	@Override
	public TbStyleEntity getStyle(String belongService, String styleId) {
		// Returns the full entity, including its stored content bytes, for the (styleId,
		// belongService) pair.
		String filterParam = "Q_styleId_S_EQ=" + styleId;
		filterParam += ";"+"Q_belongService_S_EQ="+belongService;
		Optional<TbStyleEntity> optional = styleDao.findOne(new QuerySpecification(filterParam));
		if (!optional.isPresent()) {
			throw new BusinessException("该样式不存在");
		}
		return optional.get();
	}

	@Override
	public void deleteStyle(String ids) {
		// ids is a comma-separated list of primary ids, matched with an IN filter. The same string
		// is split again for the final delete.
		List<TbStyleEntity> styles = styleDao.findAll(new QuerySpecification("Q_id_S_IN=" + ids));
		if (styles == null || styles.isEmpty()) {
			throw new BusinessException("该样式不存在");
		}
		for (TbStyleEntity style : styles) {
			String belongService = style.getBelongService();
			String styleId = style.getStyleId();
			// A style that is any service's default aborts the call with an error.
			String filter = "Q_name_S_EQ=" + belongService;
			filter += ";" + "Q_defaultstyle_S_EQ=" + styleId;
			long count = serviceDao.count(new QuerySpecification(filter));
			if (count > 0) {
				throw new BusinessException("默认样式无法删除");
			}
			IStyleManager manager = msClient.getClient().getStyleManager();
			try {
				manager.remove(new String[] { belongService + "_" + styleId });
			} catch (NotFoundException e) {

			} catch (Exception e) {
				logger.error("引擎删除样式失败：", e);
				throw new BusinessException("引擎删除样式失败：" + e.getMessage());
			}
		}

		// Rows are deleted only after every listed style has passed the default check and the
		// engine removal.
		styleDao.deleteByIds(Arrays.asList(ids.split(",")));
	}

	/**
	 * 通过服务名查询菜单下样式集合-分页查询
	 **/
	@Override
	public Page<SimpleStyleEntity> list(BaseStyleQueryBean filter) {
		// 查询参数信息
		String belongService = filter.getBelongService();
		String styleId = filter.getStyleId();
		String keyWord = filter.getKeyWord();
		Integer isPublic = filter.getIsPublic();
		Integer status = filter.getStatus();
		Integer source = filter.getSource();
		// 分页参数
		Integer pageIndex = filter.getPageIndex();
		Integer rows = filter.getRows();
		String serviceId = filter.getServiceId();
		Integer templateType = filter.getTemplateType();
		Integer sortType = filter.getSortType();
		String defaultSort = "createtime";

		// A serviceId takes precedence over belongService. It is resolved to the service name and
		// must exist.
		if (StringUtils.isNotEmpty(serviceId)) {
			Optional<TbVectorServiceEntity> optional = serviceDao.findById(serviceId);
			if (!optional.isPresent()) {
				throw new BusinessException("服务不存在");
			}
			belongService = optional.get().getName();
		}

		List<String> params = new ArrayList<>();
		// A keyword adds one entry with an LK condition on styleId and a QOR-prefixed LK condition
		// on name.
		if (StringUtils.isNotEmpty(keyWord)) {
			String filterParam = "Q_styleId_S_LK=" + keyWord;
			filterParam += ";" + "QOR_name_S_LK=" + keyWord;
			params.add(filterParam);
		}
		if (StringUtils.isNotEmpty(belongService)) {
			params.add("Q_belongService_S_EQ=" + belongService);
		}
		if (StringUtils.isNotEmpty(styleId)) {
			params.add("Q_styleId_S_EQ=" + styleId);
		}
		if (isPublic != null) {
			params.add("Q_isPublic_N_EQ=" + isPublic);
		}
		if (status != null) {
			params.add("Q_status_N_EQ=" + status);
		}
		if (source != null) {
			params.add("Q_source_N_EQ=" + source);
		}
		if (templateType != null) {
			params.add("Q_templateType_N_EQ=" + templateType);
		}
		// sortType 1 sorts by name. A null or any other value keeps createtime, and the order is
		// always descending.
		if (sortType != null && sortType == 0) {//按创建时间
			defaultSort = "createtime";
		} else if (sortType != null && sortType == 1) {//按字母排序
			defaultSort = "name";
		}
		// With no filters a null specification is passed, which pages over all styles. pageIndex
		// goes straight to PageRequest.of, which counts pages from zero.
		QuerySpecification specification = params.isEmpty() ? null : new QuerySpecification(StringUtils.join(params, ";"));
		return simpleStyleDao
				.findAll(specification, PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, defaultSort)));
	}

	/**
	 * 样式是否共享 <br/>
	 *
	 * @param id
	 * @param isPublic
	 */
	@Override
	public void setPublic(String id, Integer isPublic) {
		// The row's existence is checked first, so an unknown id fails with an error.
		Optional<TbStyleEntity> optional = styleDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("编辑的数据不存在");
		}
		styleDao.publicStyle(isPublic, id);
	}

	/**
	 * 导出样式JSON
	 *
	 * @param belongService
	 * @param styleId
	 */
	@Override
	public String export(String belongService, String styleId) {
		// Unpacks the stored content and re-serializes it as pretty-printed JSON. Any unpack
		// failure is reported as a single generic BusinessException.
		String filterParam = "Q_styleId_S_EQ=" + styleId;
		filterParam += ";"+"Q_belongService_S_EQ="+belongService;
		Optional<TbStyleEntity> optional = styleDao.findOne(new QuerySpecification(filterParam));
		if (!optional.isPresent()) {
			throw new BusinessException("样式不存在");
		}
		String styleContent = null;
		try {
			styleContent = GzipUtils.uncompressed(optional.get().getStylecontent());
		} catch (Exception e) {
			throw new BusinessException("样式解压失败");
		}
		JSONObject obj = JSON.parseObject(styleContent);
		return JSON.toJSONString(obj, true);
	}

	/**
	 * 导入创建样式 <br/>
	 *
	 * @param bean
	 * @return
	 */
	@Override
	public SimpleStyleEntity importStyle(ImportStyleBean bean) {
		// Both center coordinates are required. They become a WKT point, so x=116.4 and y=39.9
		// give "POINT(116.4 39.9)".
		if (bean.getX() == null || bean.getY() == null) {
			throw new BusinessException("中心点不能为空");
		}
		Date now = new Date();
		TbStyleEntity style = new TbStyleEntity();
		style.setCreatetime(now);
		style.setUpdatetime(now);
		style.setName(bean.getStyleName());
		style.setStyleId(bean.getStyleId());
		style.setBelongService(bean.getBelongService());
		style.setUserid(bean.getUserid());
		style.setCenter("POINT(" + bean.getX() + " " + bean.getY() + ")");
		// Zoom starts at 7 and is replaced only when a matching default style is found below.
		style.setZoom(7);
		String serviceName = bean.getBelongService();
		TbVectorServiceEntity service = serviceDao.findByName(serviceName);

		List<TbStyleEntity> styleEntities = null;
		TbStyleEntity defaultStyleEntity = null;
		// Zoom inheritance and default assignment happen only when the service row exists and
		// already names a default style.
		if (service != null) {
			if (StringUtils.isNotEmpty(service.getDefaultstyle())) {
				styleEntities = styleDao.findStylesByServiceName(serviceName);
				for (TbStyleEntity styleEntity : styleEntities) {
					// The service default holds a styleId, as on the update path.
					if (styleEntity.getStyleId().equals(service.getDefaultstyle())) {
						defaultStyleEntity = styleEntity;
						break;
					}
				}
				if (defaultStyleEntity != null) {
					// An imported style inherits the zoom of the default style, or 7 if that zoom
					// is null. Without a matching default it keeps 7, and the imported style
					// becomes the default.
					Integer zoom = defaultStyleEntity.getZoom() == null ? 7 : defaultStyleEntity.getZoom();
					style.setZoom(zoom);
				}else {
					service.setDefaultstyle(style.getStyleId());
					serviceDao.save(service);
				}
			}
		}
		// The int array is narrowed byte by byte the same way as in decomStyleContent.
		int[] styleContent = bean.getStyleContent();
		byte[] newStyleCont = new byte[styleContent.length];
		for (int i = 0; i < styleContent.length; i++) {
			newStyleCont[i] = (byte) styleContent[i];
		}
		// Goes through the full create path: the engine push and the duplicate check on the
		// (styleId, belongService) pair. That path keeps the userid.
		return this.save(style,newStyleCont,false);
	}

	/**
	 * 获取某个样式的按照等级划分的过滤器信息 <br/>
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public List<LevelFilter> getFilterByStyle(String id) {
		// Looks the style up by primary id, unpacks its content and parses it with
		// StyleFilterParser into per-level filters. Unpack and parse errors are both wrapped in a
		// BusinessException.
		Optional<TbStyleEntity> optional = styleDao.findById(id);
		if(!optional.isPresent()){
			throw new BusinessException("未找到该样式");
		}
		byte[] stylecontent = optional.get().getStylecontent();
		try {
			String uncompressed = GzipUtils.uncompressed(stylecontent);
			StyleFilterParser parser = new StyleFilterParser();
			return parser.parse(uncompressed);
		} catch (Exception e) {
			logger.error("解析样式失败：",e);
			throw new BusinessException("解析样式失败,"+e.getMessage());
		}
	}

	@Override
	public void updateTemplateStatus(BaseStyleQueryBean styleBean) {
		// The bean, its id and its templateType must all be non-null before the template type is
		// written.
		if(styleBean == null || styleBean.getId() == null || styleBean.getTemplateType() == null){
			throw new BusinessException("参数有误");
		}
		styleDao.updateTemplateStatus(styleBean.getId(),styleBean.getTemplateType());
	}

}
