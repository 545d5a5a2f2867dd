/*
 * Moves selected vector services between installations as a zip of JSON-lines files, one record
 * per line: one file set holds database rows, the other map-server configuration objects. export
 * writes both sets into a timestamped temp folder and zips it. Import is staged: importData
 * unpacks an upload and stores the extracted folder path in the HTTP session under "filePath",
 * which parseDataSource and submit later read, so importData must run first in the same session.
 * submit maps exported data-source ids to local ones, saves configuration through the map-server
 * client, then database rows, and finally deletes the folder and the session entry.
 */
package org.lanvitia.manager.migrate.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.commons.util.ZipUtils;
import com.northpool.exception.Message;
import com.northpool.resources.command.Constants;
import com.northpool.resources.command.QueryFilter;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.config.data_service.DataServiceBuilder;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.style.IStyleService;
import com.northpool.service.config.style.StyleBean;
import com.northpool.service.config.style.StyleBuilder;
import com.northpool.service.config.style.StyleShell;
import com.northpool.service.config.texture.ITextureService;
import com.northpool.service.config.texture.TextureBuilder;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBean;
import com.northpool.service.config.vector_service.VectorServiceShell;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.config.vector_service.storage.StorageInfoBean;
import com.northpool.service.config.vector_service.utfgrid.UtfgridInfoBean;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.texture.ITextureManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.base.bean.OSSConnParam;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.utils.OSSUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.datasource.datasource.mvc.utils.DataSourceBeanUtils;
import org.lanvitia.manager.datasource.datasource.mvc.utils.MongoUtils;
import org.lanvitia.manager.migrate.mvc.service.IMigrateService;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceGroupDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceGroupEntity;
import org.lanvitia.manager.service.data.mvc.utils.DataServiceBeanUtils;
import org.lanvitia.manager.service.task.mvc.dao.TbTaskGroupDao;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;
import org.lanvitia.manager.texture.mvc.dao.TbTextureDao;
import org.lanvitia.manager.texture.mvc.dao.TbTextureGroupDao;
import org.lanvitia.manager.texture.mvc.dto.TbTextureEntity;
import org.lanvitia.manager.texture.mvc.dto.TbTextureGroupEntity;

@Service
@Transactional
public class MigrateServiceImpl implements IMigrateService {

  /**
   * File names inside the export folder, shared by the export writers and the import readers.
   * Business files hold serialized database entities and Meta files hold map-server configuration
   * JSON. Renaming one breaks reading of zips made with the old name.
   */
  public static final String BUSINESS_VECTOR_TXT = "BusinessVector.txt";

  public static final String BUSINESS_STYLE_TXT = "BusinessStyle.txt";

  public static final String BUSINESS_TEXTURE_TXT = "BusinessTexture.txt";

  public static final String BUSINESS_TEXTURE_GROUP_TXT = "BusinessTextureGroup.txt";

  public static final String BUSINESS_DATA_SERVICE_TXT = "BusinessDataService.txt";

  public static final String BUSINESS_DATA_SERVICE_GROUP_TXT = "BusinessDataServiceGroup.txt";

  public static final String BUSINESS_TASK_TXT = "BusinessTask.txt";

  public static final String BUSINESS_DATA_SOURCE_TXT = "BusinessDataSource.txt";

  public static final String META_VECTOR_TXT = "MetaVector.txt";

  public static final String META_STYLE_TXT = "MetaStyle.txt";

  public static final String META_DATA_SERVICE_TXT = "MetaDataService.txt";

  public static final String META_DATA_SOURCE_TXT = "MetaDataSource.txt";

  public static final String META_TEXTURE_TXT = "MetaTexture.txt";

  /**
   * Subfolders under the configured temp path. Export uses a new timestamped folder for each call,
   * while every import upload lands directly in the single shared import folder.
   */
  public static final String EXPORT_PATH = "export";

  public static final String IMPORT_PATH = "import";

  /**
   * Charset for every readLines and writeLines call, so exported files read back with the same
   * encoding.
   */
  public static final String UTF_8 = "utf-8";

  @Autowired
  private ProjectConfig projectConfig;
  /**
   * Database access for each record kind; exportBusinessData reads through these and
   * saveImportBusinessService writes through all of them.
   */
  @Autowired
  private TbDataSourceDao dataSourceDao;
  @Autowired
  private TbDataServiceDao dataServiceDao;
  @Autowired
  private TbDataServiceGroupDao dataServiceGroupDao;
  @Autowired
  private TbVectorServiceDao vectorServiceDao;
  @Autowired
  private TbTaskGroupDao taskGroupDao;
  @Autowired
  private TbStyleDao styleDao;
  @Autowired
  private TbTextureGroupDao textureGroupDao;
  @Autowired
  private TbTextureDao textureDao;
  /**
   * Supplies the map-server client whose managers (data sources, data services, vector services,
   * styles, textures) hold the configuration side that exportMetaData reads and
   * saveImportMetaService registers.
   */
  @Autowired
  private MapServerClient msClient;

  private Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Vector service ids in a comma-separated string are split and used to write both file sets into
   * a folder named by the current milliseconds, which is zipped into a sibling file. For example
   * "roads,rivers" gives the ids "roads" and "rivers", and the folder .../export/<millis>/ becomes
   * .../export/<millis>.zip. The folder is deleted even when exporting or zipping throws; the zip
   * is left for the caller to send and remove.
   */
  @Override
  public File export(String serviceNames) throws Exception {
    // Parts are not trimmed, so each one must match a stored id exactly; exportBusinessData uses
    // them in findByIds and exportMetaData in an "id" IN filter.
    String[] names = serviceNames.split(",");
    File dir = new File(
        System.getProperty("java.io.tmpdir") + File.separator
            + projectConfig.getTempPath() + File.separator
            + EXPORT_PATH + File.separator
            + System.currentTimeMillis() + File.separator);
    dir.mkdirs();
    // getAbsolutePath drops the trailing separator given above, so the zip is created beside the
    // folder rather than inside it, and survives the forceDelete of the folder.
    File targetFile = new File(dir.getAbsolutePath() + ".zip");

    try {
      this.exportBusinessData(dir, names);
      this.exportMetaData(dir, names);
      // Compression must finish inside the try, because the finally block removes the folder it
      // reads from.
      ZipUtils.doCompress(dir, targetFile, "");
    } finally {
      FileUtils.forceDelete(dir);
    }

    return targetFile;
  }

  /**
   * The upload is saved into the shared import folder and checked for entries that would land
   * outside it before anything is unpacked. The name of the first entry's parent folder becomes
   * the export root, whose path goes into the session for the later steps. The uploaded zip is
   * deleted on every path, but the extracted files stay until submit removes them. Returns the
   * vector services listed in BusinessVector.txt so the caller can pick and rename them.
   */
  @Override
  public List<TbVectorServiceEntity> importData(MultipartFile uploadFile, HttpServletRequest request)
      throws Exception {
    File file = null;
    ZipInputStream zipInputStream = null;
    try {
      // getName keeps only the last segment of the client's file name, so a name carrying
      // directories cannot place the saved zip outside dir.
      String originFileName = FilenameUtils.getName(uploadFile.getOriginalFilename());
      File dir = new File(
          System.getProperty("java.io.tmpdir") + File.separator
              + projectConfig.getTempPath() + File.separator
              + IMPORT_PATH + File.separator);
      dir.mkdirs();
      file = new File(dir, originFileName);
      // createNewFile returns false when a file of that name is already present, for example
      // during another upload of the same name, and the import then stops with a message.
      boolean isCreated = file.createNewFile();
      if (!isCreated) {
        throw new Message("临时文件创建失败");
      }
      uploadFile.transferTo(file);
      // The check opens the zip separately and runs before unzip, so an archive with any escaping
      // entry is rejected before a single file is written.
      checkZipEntries(file, dir);
      ZipUtils.unzip(file, dir);
      zipInputStream = new ZipInputStream(new FileInputStream(file));
      // An empty archive has no first entry, and requireNonNull then throws NullPointerException.
      String entryName = Objects.requireNonNull(zipInputStream.getNextEntry()).getName();
      // Keeps the part before the last "/": the entry "123/BusinessVector.txt" gives "123". An
      // entry without "/" makes lastIndexOf return -1, and substring then throws.
      String subName = entryName.substring(0, entryName.lastIndexOf("/"));
      // The zip was saved in dir, so its parent is the unzip target and subPath points at the
      // extracted export folder.
      String subPath = file.getParent() + File.separator + subName;

      HttpSession session = request.getSession();
      // parseDataSource and submit read this attribute; a new upload in the same session replaces
      // it.
      session.setAttribute("filePath", subPath);
      return parseVectorService(subPath);
    } finally {
      if (zipInputStream != null) {
        zipInputStream.close();
      }
      if (file != null) {
        FileUtils.forceDelete(file);
      }
    }
  }

  /**
   * Each entry name is resolved against dir and canonicalized, which folds ".." segments and
   * links. With dir /tmp/t/import, the entry "../x.txt" resolves to /tmp/t/x.txt, lies outside the
   * prefix and raises a Message.
   */
  private static void checkZipEntries(File zip, File dir) throws Exception {
    String basePath = dir.getCanonicalPath();
    // Comparing with a trailing separator stops a sibling such as /tmp/t/import2 from passing as a
    // child of /tmp/t/import.
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        String target = new File(dir, entry.getName()).getCanonicalPath();
        if (!target.equals(basePath) && !target.startsWith(basePrefix)) {
          throw new Message("压缩包内容非法");
        }
      }
    }
  }

  /**
   * Reads BusinessVector.txt under the extracted root and turns each line into one entity, keeping
   * file order.
   */
  private List<TbVectorServiceEntity> parseVectorService(String path) throws IOException {
    File vectorServiceFile = new File(path + File.separator + BUSINESS_VECTOR_TXT);
    List<String> vectorServiceLines = FileUtils.readLines(vectorServiceFile, UTF_8);
    return vectorServiceLines.stream()
        .map(line -> JSON.parseObject(line, TbVectorServiceEntity.class))
        .collect(Collectors.toList());
  }

  /**
   * Takes the caller's JSON array of vector services and returns those whose name is already taken
   * locally. All names are split on commas and passed to findByIds. An input entry is kept when
   * its whole name equals one comma-split piece of a returned record's name. For example, inputs
   * "roads" and "rivers" with only "roads" stored return just the "roads" entry.
   */
  @Override
  public List<TbVectorServiceEntity> queryServiceExists(String datas) {
    List<TbVectorServiceEntity> entities = JSON
        .parseArray(datas, TbVectorServiceEntity.class);
    List<String> servicesNames = entities.stream()
        .flatMap(entity -> Arrays.stream(entity.getName().split(",")))
        .collect(Collectors.toList());
    String[] servicesNamesArr = new String[servicesNames.size()];
    servicesNames.toArray(servicesNamesArr);
    // The names go to findByIds as ids, so a match depends on stored ids equal to those names.
    List<TbVectorServiceEntity> dbVectorServices = vectorServiceDao.findByIds(servicesNamesArr);
    return entities.stream()
        .filter(d -> dbVectorServices.stream().flatMap(m -> Arrays.stream(m.getName().split(",")))
            .collect(Collectors.toList()).contains(d.getName())).collect(Collectors.toList());
  }

  /**
   * For each chosen vector service this gathers the exported data sources it depends on: those
   * named by its data services, plus cache sources named in the config of tasks belonging to the
   * service or to those data services. Sources whose connection already matches a local data
   * source are dropped, and the rest come back once each as the sources the user still has to
   * supply. Needs the session path set by importData.
   */
  @Override
  public List<TbDatasourceEntity> parseDataSource(String datas, HttpServletRequest request)
      throws Exception {
    List<TbVectorServiceEntity> entities = JSON
        .parseArray(datas, TbVectorServiceEntity.class);

    String path = (String) request.getSession().getAttribute("filePath");
    File businessDataSourceFile = new File(path + File.separator + BUSINESS_DATA_SOURCE_TXT);
    List<String> businessDataSourcesLines = FileUtils.readLines(businessDataSourceFile, UTF_8);
    List<TbDatasourceEntity> datasourceEntities = businessDataSourcesLines.stream()
        .map(line -> JSON.parseObject(line, TbDatasourceEntity.class))
        .collect(Collectors.toList());

    File dataServiceFile = new File(path + File.separator + BUSINESS_DATA_SERVICE_TXT);
    List<String> dataServiceLines = FileUtils.readLines(dataServiceFile, UTF_8);
    List<TbDataServiceEntity> dataServiceEntities = dataServiceLines.stream()
        .map(line -> JSON.parseObject(line, TbDataServiceEntity.class)).collect(Collectors.toList());

    File taskFile = new File(path + File.separator + BUSINESS_TASK_TXT);
    List<String> taskLines = FileUtils.readLines(taskFile, UTF_8);
    List<TbCutTaskGroupEntity> taskEntities = taskLines.stream()
        .map(line -> JSON.parseObject(line, TbCutTaskGroupEntity.class)).collect(Collectors.toList());

    List<TbDatasourceEntity> parseDataSource = new ArrayList<>();
    for (TbVectorServiceEntity vectorService : entities) {
      // Data services are matched by id against this array, so a vector service's links come from
      // its own record, not from the data service rows.
      String[] dataServiceIds = vectorService.getDataServiceIds();
      List<TbDataServiceEntity> dataServiceCollects = dataServiceEntities.stream()
          .filter(d -> Arrays.asList(dataServiceIds).contains(d.getId())).collect(Collectors.toList());

      List<TbDatasourceEntity> datasourceCollects = datasourceEntities.stream()
          .filter(d -> dataServiceCollects.stream()
              .flatMap(m -> Arrays.stream(m.getDataSourceId().split(",")))
              .collect(Collectors.toList()).contains(d.getId()))
          .collect(Collectors.toList());

      List<String> serviceIds = new ArrayList<>();
      serviceIds.add(vectorService.getId());
      serviceIds.addAll(Arrays.asList(dataServiceIds));
      // The tasks of the vector service and of each of its data services count, since any of them
      // can name a cache data source.
      List<TbCutTaskGroupEntity> tasks = taskEntities.stream()
          .filter(t -> serviceIds.contains(t.getServiceId())).collect(Collectors.toList());
      // Reads cacheDatasourceId from each task's JSON config; tasks without config are skipped,
      // and a config without the key yields null, which matches no source.
      List<String> cacheDatasourceIds = tasks.stream().filter(t -> t.getConfig() != null)
          .map(task -> JSONObject.parseObject(task.getConfig()).getString("cacheDatasourceId"))
          .collect(Collectors.toList());

      List<TbDatasourceEntity> cacheDatasourceCollects = datasourceEntities.stream()
          .filter(d -> cacheDatasourceIds.contains(d.getId())).collect(Collectors.toList());
      datasourceCollects.addAll(cacheDatasourceCollects);
      // distinct removes a source reached both directly and as a cache source, relying on the
      // entity's equals.
      datasourceCollects = datasourceCollects.stream().distinct().collect(Collectors.toList());

      for (TbDatasourceEntity datasourceEntity : datasourceCollects) {
        // isExists queries the database for each candidate, matching on user, address and type
        // rather than on the exported id.
        if (!this.isExists(datasourceEntity)) {
          parseDataSource.add(datasourceEntity);
        }
      }
    }
    // Several vector services can share sources, so the combined list is deduplicated again.
    parseDataSource = parseDataSource.stream().distinct().collect(Collectors.toList());
    return parseDataSource;
  }

  /**
   * Returns the submitted data sources that cannot be imported as given. A source is listed when
   * the count for the filter built from its name, and its id when present, is above zero.
   * Otherwise, a source with no connection match locally is listed when validate throws. Sources
   * that match an existing connection are not validated, because submit maps them to the local
   * record.
   */
  @Override
  public List<TbDatasourceEntity> queryDatasourceExists(String datas) {
    List<TbDatasourceEntity> entities = JSON
        .parseArray(datas, TbDatasourceEntity.class);
    List<TbDatasourceEntity> unavailableDataSources = new LinkedList<>();
    for (TbDatasourceEntity entity : entities) {
      // The filter string names the entity's name and, for an entity with an id, adds that id, so
      // a record being edited does not count against its own name.
      String nameParam = "Q_name_S_EQ=" + entity.getName();
      if (StringUtils.isNotEmpty(entity.getId())) {
        nameParam += ";Q_id_S_NE=" + entity.getId();
      }
      long nameCount = dataSourceDao.count(new QuerySpecification<>(nameParam));
      if (nameCount > 0) {
        unavailableDataSources.add(entity);
      } else {
        boolean exists = this.isExists(entity);
        if (!exists) {
          // The connection content is parsed and written back as JSON so validate receives only
          // the fields of DataSourceAccessBean.
          DataSourceAccessBean access = JSON
              .parseObject(entity.getConnectionContent(), DataSourceAccessBean.class);
          try {
            this.validate(JSON.toJSONString(access), entity.getType());
          } catch (Exception e) {
            // Any validation failure only marks the source as unavailable; the exception and its
            // message are dropped.
            unavailableDataSources.add(entity);
          }
        }
      }
    }
    return unavailableDataSources;
  }

  /**
   * True when at least one local data source has the same connection; null and empty lists both
   * count as no match.
   */
  public Boolean isExists(TbDatasourceEntity datasourceEntity) {
    List<String> connDataSourceIds = this.getDataSourceIds(datasourceEntity);
    return connDataSourceIds != null && connDataSourceIds.size() > 0;
  }

  /**
   * Parses the stored connection content and asks the DAO for local data sources with the same
   * address and type. When the user is empty, matching ignores the user; otherwise the user must
   * match too. submit takes the first returned id as the local counterpart.
   */
  public List<String> getDataSourceIds(TbDatasourceEntity datasourceEntity) {
    DataSourceAccessBean access = JSON
        .parseObject(datasourceEntity.getConnectionContent(), DataSourceAccessBean.class);
    String user = access.getUser();
    String address = access.getAddress();
    Integer dbType = datasourceEntity.getType();
    return StringUtils.isEmpty(user) ? dataSourceDao.connDataSourcesWithoutUser(address, dbType)
        : dataSourceDao.connDataSources(user, address, dbType);
  }

  /**
   * Checks a connection by type code and throws on any failure. OSS and MongoDB have their own
   * checks and return early. FGDB and SHP first require a class to be loadable, then fall through
   * to the generic check. Every other type builds a URL from the type's prefix plus the address,
   * opens a connection with the user and password, and asks RelationSpatialDao to validate it.
   */
  public void validate(String json, Integer type) throws Exception {
    if (type.intValue() == DataSourceType.OSS.getCode()) {
      OSSConnParam param = JSON.parseObject(json, OSSConnParam.class);
      OSSUtils.isValidate(param);
      return;
    }
    if (type.intValue() == DataSourceType.MONGODB.getCode()) {
      DataSourceAccessBean access = JSON.parseObject(json, DataSourceAccessBean.class);
      access.setType(type);
      MongoUtils.isValid(access.getAddress());
      return;
    }
    // This branch has no return, so after the class check FGDB and SHP continue to the connection
    // check below.
    if (type.intValue() == DataSourceType.FGDB.getCode()
        || type.intValue() == DataSourceType.SHP.getCode()) {
      try {
        Class
            .forName("com.northpool.resources.datasource.ogr.FGDBDataSource");
      } catch (ClassNotFoundException e) {
        throw new BusinessException("未引入ogr所需jar包");
      }

    }
    DataSourceAccessBean access = JSON.parseObject(json, DataSourceAccessBean.class);
    access.setType(type);
    // The prefix comes from the type code and the address is appended unchanged, so the address
    // must be the rest of the connection URL for that type.
    String url = DataSourceType.getPrefix(type) + access.getAddress();
    Connection conn = DataSourceManager
        .getConnection(url, access.getUser(), access.getPassword());
    RelationSpatialDao.getInstance(conn).isValidate();
  }

  /**
   * Finishes an import, with serviceDatas holding the chosen vector services and datasourceDatas
   * the data sources the user supplied. It builds dataSourceIdMap from exported data-source id to
   * the id to use locally, then saves configuration first and database rows second. Any failure in
   * those saves is logged and rethrown as BusinessException with the original message. The
   * extracted folder and the session attribute are removed only after both saves succeed, and
   * remain after a failure.
   */
  @Override
  public void submit(String serviceDatas, String datasourceDatas, HttpServletRequest request)
      throws Exception {
    List<TbVectorServiceEntity> vectorServiceEntities = JSON
        .parseArray(serviceDatas, TbVectorServiceEntity.class);
    List<TbDatasourceEntity> datasourceEntities = JSON
        .parseArray(datasourceDatas, TbDatasourceEntity.class);

    String filePath = (String) request.getSession().getAttribute("filePath");
    File dataSourceFile = new File(filePath + File.separator + BUSINESS_DATA_SOURCE_TXT);
    List<String> dataSourcesLines = FileUtils.readLines(dataSourceFile, UTF_8);
    List<TbDatasourceEntity> dataSourceCollections = dataSourcesLines.stream()
        .map(line -> JSON.parseObject(line, TbDatasourceEntity.class))
        .collect(Collectors.toList());
    List<String> datasourceIds = datasourceEntities.stream().map(d -> d.getId())
        .collect(Collectors.toList());
    // Exported sources the user did not submit are expected to exist locally already.
    List<TbDatasourceEntity> existsDataSources = dataSourceCollections.stream()
        .filter(d -> !datasourceIds.contains(d.getId())).collect(Collectors.toList());
    Map<String, String> dataSourceIdMap = new HashMap<>();
    // Such a source maps to the first local match; without a match it gets no entry and the ids
    // pointing at it stay unchanged.
    for (TbDatasourceEntity existsDataSource : existsDataSources) {
      List<String> curSysDataSourceIds = this.getDataSourceIds(existsDataSource);
      if (curSysDataSourceIds != null && !curSysDataSourceIds.isEmpty()) {
        String curSysDataSourceId = curSysDataSourceIds.get(0);
        dataSourceIdMap.put(existsDataSource.getId(), curSysDataSourceId);
      }
    }

    // Each submitted source either maps to its first local match or, without one, gets a new id.
    // Example: submitted "b2" with no match becomes "f3..." and the map gains b2 -> f3..., while a
    // source "a1" matching local "x9" adds a1 -> x9 and keeps id "a1".
    for (TbDatasourceEntity dataSource : datasourceEntities) {
      List<String> curSysDataSourceIds = this.getDataSourceIds(dataSource);
      if (!curSysDataSourceIds.isEmpty()) {
        String curSysDataSourceId = curSysDataSourceIds.get(0);
        dataSourceIdMap.put(dataSource.getId(), curSysDataSourceId);
      } else {
        String oldId = dataSource.getId();
        // A UUID without dashes gives a 32-character hex id.
        String newId = UUID.randomUUID().toString().replace("-", "");
        // The new id is written into the entity itself; saveImportBusinessService relies on this
        // to save only sources whose id is not a map key.
        dataSource.setId(newId);
        dataSourceIdMap.put(oldId, newId);
      }
    }
    // Both saves read the same extracted files and use the same id map; configuration is written
    // before database rows.
    try {
      this.saveImportMetaService(vectorServiceEntities, datasourceEntities, dataSourceIdMap,
          filePath);
      this.saveImportBusinessService(vectorServiceEntities, datasourceEntities, dataSourceIdMap,
          filePath);
    } catch (Exception e) {
      logger.error("导入服务数据异常：", e);
      throw new BusinessException(e.getMessage());
    }
    FileUtils.forceDelete(new File(filePath));
    request.getSession().removeAttribute("filePath");
  }

  /**
   * Rebuilds map-server configuration for the chosen services from the Meta files, using the
   * Business files to link exported ids to the chosen ones. For each service it builds data
   * services from the business rows with remapped source ids and storage taken from the matching
   * meta entry. It renames the service's meta vector bean to the chosen name and includes the
   * beans of its data services. It copies styles owned by the old name to the new one and collects
   * the textures those styles use. Each kind is then registered only when no entry with the same
   * key exists.
   */
  private void saveImportMetaService(List<TbVectorServiceEntity> vectorServices,
      List<TbDatasourceEntity> datasources, Map<String, String> dataSourceIdMap, String path)
      throws Exception {
    List<IDataSourceInService> saveMetaDataSources = new ArrayList<>();
    // Every submitted source is converted, including ones mapped to a local match, which keep
    // their exported id.
    for (TbDatasourceEntity datasource : datasources) {
      IDataSource iDataSource = DataSourceBeanUtils.convert(datasource);
      IDataSourceInService iDataSourceInService = IDataSourceInService
          .create(msClient.getClient(), iDataSource.getId(), datasource.getName(), iDataSource);
      saveMetaDataSources.add(iDataSourceInService);
    }

    File dataServiceFile = new File(path + File.separator + META_DATA_SERVICE_TXT);
    List<String> dataServiceLines = FileUtils.readLines(dataServiceFile, UTF_8);
    List<IDataService> metaDataServiceEntity = new ArrayList<>();
    for (String dataServiceLine : dataServiceLines) {
      IDataService iDataService = new DataServiceBuilder(msClient.getClient())
          .fromJson(dataServiceLine);
      metaDataServiceEntity.add(iDataService);
    }

    File vectorFile = new File(path + File.separator + META_VECTOR_TXT);
    List<String> vectorLines = FileUtils.readLines(vectorFile, UTF_8);
    List<VectorServiceBean> metaVectorEntity = new ArrayList<>();
    for (String vector : vectorLines) {
      VectorServiceBean vectorService = JSON
          .parseObject(vector, VectorServiceBean.class);
      metaVectorEntity.add(vectorService);
    }

    File styleFile = new File(path + File.separator + META_STYLE_TXT);
    List<String> styleLines = FileUtils.readLines(styleFile, UTF_8);
    List<IStyleService> metaStyleEntity = new ArrayList<>();
    for (String style : styleLines) {
      IStyleService iStyleService = new StyleBuilder().fromJson(style);
      metaStyleEntity.add(iStyleService);
    }

    File textureFile = new File(path + File.separator + META_TEXTURE_TXT);
    // 兼容以前的导入文件
    List<ITextureService> metaTextureEntity = new ArrayList<>();
    // Without MetaTexture.txt the list stays empty and texture collection below is skipped.
    if (textureFile.exists()) {
      List<String> textureLines = FileUtils.readLines(textureFile, UTF_8);
      for (String texture : textureLines) {
        ITextureService iTextureService = new TextureBuilder().fromJson(texture);
        metaTextureEntity.add(iTextureService);
      }
    }

    File vectorServiceFile = new File(path + File.separator + BUSINESS_VECTOR_TXT);
    List<String> vectorServiceLines = FileUtils.readLines(vectorServiceFile, UTF_8);
    List<TbVectorServiceEntity> vectorEntities = vectorServiceLines.stream()
        .map(line -> JSON.parseObject(line, TbVectorServiceEntity.class))
        .collect(Collectors.toList());

    File businessDataServiceFile = new File(path + File.separator + BUSINESS_DATA_SERVICE_TXT);
    List<String> businessDataServiceLines = FileUtils.readLines(businessDataServiceFile, UTF_8);
    List<TbDataServiceEntity> businessDataServiceEntities = businessDataServiceLines.stream()
        .map(line -> JSON.parseObject(line, TbDataServiceEntity.class))
        .collect(Collectors.toList());

    List<IDataService> saveMetaDataServices = new ArrayList<>();
    List<VectorServiceBean> saveMetaVectorServices = new ArrayList<>();
    List<IStyleService> saveMetaStyleServices = new ArrayList<>();
    List<ITextureService> saveMetaTextures = new ArrayList<>();
    for (TbVectorServiceEntity vectorService : vectorServices) {
      String[] dataServiceIds = vectorService.getDataServiceIds();

      List<IDataService> metaDataServiceCollects = metaDataServiceEntity.stream()
          .filter(d -> Arrays.asList(dataServiceIds).contains(d.getId()))
          .collect(Collectors.toList());

      List<TbDataServiceEntity> businessDataServiceCollects = businessDataServiceEntities.stream()
          .filter(d -> Arrays.asList(dataServiceIds).contains(d.getId()))
          .collect(Collectors.toList());
      for (TbDataServiceEntity dService : businessDataServiceCollects) {
        if (dataSourceIdMap.containsKey(dService.getDataSourceId())) {
          dService.setDataSourceId(dataSourceIdMap.get(dService.getDataSourceId()));
        }
        // The data service is built from the database row, which already carries the remapped
        // source id; the meta line only supplies the storage info.
        IDataService ds = IDataService
            .create(msClient.getClient(), DataServiceBeanUtils.convert(dService));
        // get() throws NoSuchElementException when MetaDataService.txt has no entry with this id.
        IDataService oldMetaDataService = metaDataServiceCollects.stream()
            .filter(d -> d.getId().equals(ds.getId())).findFirst().get();
        IStorageInfo storageInfo = oldMetaDataService.getStorageInfo();
        if (storageInfo != null) {
          StorageInfoBean bean = storageInfo.getBean();
          // The storage bean is remapped in place before being attached, so the new data service
          // points at the local storage source.
          if (dataSourceIdMap.containsKey(bean.getDataSourceId())) {
            bean.setDataSourceId(dataSourceIdMap.get(bean.getDataSourceId()));
          }
          ds.addStorageInfo(storageInfo);
        }
        saveMetaDataServices.add(ds);
      }

      // The chosen service is matched by id against the exported rows, so the caller must keep the
      // exported id; an unknown id makes get() throw.
      TbVectorServiceEntity oldVectorService = vectorEntities.stream()
          .filter(d -> d.getId().equals(vectorService.getId())).findFirst().get();

      // Meta vector beans are keyed by service name. Example: exported "roads" submitted as
      // "roads_copy" finds the bean "roads" and renames it to "roads_copy".
      VectorServiceBean vectorServiceBean = metaVectorEntity.stream()
          .filter(d -> d.getId().equals(oldVectorService.getName())).findFirst().get();
      vectorServiceBean.setId(vectorService.getName());
      // MetaVector.txt also holds vector beans whose ids are data service ids (see
      // exportMetaData), and they are carried along with the service.
      List<VectorServiceBean> vectorServiceBeans = metaVectorEntity.stream()
          .filter(d -> Arrays.asList(dataServiceIds).contains(d.getId())).collect(Collectors.toList());
      vectorServiceBeans.add(vectorServiceBean);

      // Both the main storage and the utfgrid storage point at data sources, so each is remapped
      // when its id is in the map.
      for (VectorServiceBean serviceBean : vectorServiceBeans) {
        StorageInfoBean storageInfo = serviceBean.getStorageInfo();
        if (storageInfo != null) {
          if (dataSourceIdMap.containsKey(storageInfo.getDataSourceId())) {
            storageInfo.setDataSourceId(dataSourceIdMap.get(storageInfo.getDataSourceId()));
            serviceBean.setStorageInfo(storageInfo);
          }
        }
        UtfgridInfoBean utfgridInfo = serviceBean.getUtfgridInfo();
        if (utfgridInfo != null) {
          StorageInfoBean bean = utfgridInfo.getStorageInfo();
          if (bean != null) {
            if (dataSourceIdMap.containsKey(bean.getDataSourceId())) {
              bean.setDataSourceId(dataSourceIdMap.get(bean.getDataSourceId()));
              utfgridInfo.setStorageInfo(bean);
            }
          }
        }
      }
      saveMetaVectorServices.addAll(vectorServiceBeans);

      // Styles are found by the exported owner name and copied with the new owner. Their uuid
      // becomes owner + "_" + name, for example "roads_copy_default" for style "default".
      List<IStyleService> metaStyleCollects = metaStyleEntity.stream()
          .filter(d -> d.getOwnServer().equals(oldVectorService.getName()))
          .collect(Collectors.toList());
      for (IStyleService metaStyle : metaStyleCollects) {
        StyleBean styleBean = new StyleBean();
        // BeanUtils copies properties by reference, so nested objects stay shared with the loaded
        // meta style.
        BeanUtils.copyProperties(metaStyle.getBean(), styleBean);
        styleBean.setOwnServer(vectorService.getName());
        styleBean.setUuid(styleBean.getOwnServer() + "_" + styleBean.getName());
        IStyleService metaService = new StyleShell(styleBean);
        saveMetaStyleServices.add(metaService);
      }

      if (!metaTextureEntity.isEmpty()) {
        // Texture ids come from both the label and layer arrays of the matched styles; a null
        // array counts as empty.
        List<String> textureIds = metaStyleCollects.stream()
            .flatMap(style -> Stream.concat(
                    Arrays.stream(style.getBean().getTextureLabel() == null ? new String[0] : style.getBean().getTextureLabel()),
                    Arrays.stream(style.getBean().getTextureLayer() == null ? new String[0] : style.getBean().getTextureLayer()))
            )
            .collect(Collectors.toList());
        List<ITextureService> textureCollects = metaTextureEntity.stream()
            .filter(d -> textureIds.contains(d.getId())).collect(Collectors.toList());
        saveMetaTextures.addAll(textureCollects);
      }
    }

    IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();
    // distinct relies on the implementation's equals; the lists can repeat items when chosen
    // services share dependencies.
    saveMetaDataSources = saveMetaDataSources.stream().distinct().collect(Collectors.toList());
    for (IDataSourceInService metaDataSource : saveMetaDataSources) {
      // An entry already registered under the same id is left as it is, not overwritten.
      if (dataSourcesManager.get(metaDataSource.getId()) == null) {
        dataSourcesManager.register(metaDataSource);
      }
    }
    IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
    saveMetaDataServices = saveMetaDataServices.stream().distinct().collect(Collectors.toList());
    for (IDataService metaDataService : saveMetaDataServices) {
      if (dataServiceManager.get(metaDataService.getId()) == null) {
        dataServiceManager.register(metaDataService);
      }
    }
    IVectorServiceManager vectorManager = msClient.getClient().getVectorServiceManager();
    saveMetaVectorServices = saveMetaVectorServices.stream().distinct()
        .collect(Collectors.toList());
    for (VectorServiceBean metaVectorServiceBean : saveMetaVectorServices) {
      VectorServiceShell vectorServiceShell = new VectorServiceShell(msClient.getClient(),
          metaVectorServiceBean);
      if (vectorManager.get(vectorServiceShell.getId()) == null) {
        vectorManager.register(vectorServiceShell);
      }
    }
    IStyleManager styleManager = msClient.getClient().getStyleManager();
    for (IStyleService metaStyleService : saveMetaStyleServices) {
      // Styles are looked up by owner and name, matching the uuid built above.
      if (styleManager.get(metaStyleService.getOwnServer(), metaStyleService.getName()) == null) {
        styleManager.save(metaStyleService);
      }
    }

    // 导入纹理
    ITextureManager metaTextureManager = msClient.getClient().getTextureManager();
    saveMetaTextures = saveMetaTextures.stream().distinct().collect(Collectors.toList());
    if (!saveMetaTextures.isEmpty()) {
      // Textures already known to the manager are dropped and the rest are added in one call.
      saveMetaTextures.removeIf(
          metaTexture -> metaTextureManager.get(metaTexture.getId()) != null);
      metaTextureManager.add(saveMetaTextures);
    }
  }

  /**
   * Saves the database rows for the chosen services from the Business files. For each service it
   * collects its data services, their groups, the tasks of the service and its data services, its
   * styles, and the textures and texture groups those styles use, skipping any whose id already
   * exists in the database. Styles are copied under new ids when the service was renamed, and
   * tasks tied to a remapped cache source get new ids recorded in taskIdMap. After the loop, task
   * ids are repointed and everything is saved, with duplicates removed.
   */
  private void saveImportBusinessService(List<TbVectorServiceEntity> vectorServices,
      List<TbDatasourceEntity> datasources, Map<String, String> dataSourceIdMap, String path)
      throws Exception {
    File dataServiceFile = new File(path + File.separator + BUSINESS_DATA_SERVICE_TXT);
    List<String> dataServiceLines = FileUtils.readLines(dataServiceFile, UTF_8);
    List<TbDataServiceEntity> dataServiceEntities = dataServiceLines.stream()
        .map(line -> JSON.parseObject(line, TbDataServiceEntity.class)).collect(Collectors.toList());

    File dataServiceGroupFile = new File(path + File.separator + BUSINESS_DATA_SERVICE_GROUP_TXT);
    List<String> dataServiceGroupLines = FileUtils.readLines(dataServiceGroupFile, UTF_8);
    List<TbDataServiceGroupEntity> dataServiceGroupEntities = dataServiceGroupLines.stream()
        .map(line -> JSON.parseObject(line, TbDataServiceGroupEntity.class))
        .collect(Collectors.toList());

    File vectorServiceFile = new File(path + File.separator + BUSINESS_VECTOR_TXT);
    List<String> vectorServiceLines = FileUtils.readLines(vectorServiceFile, UTF_8);
    List<TbVectorServiceEntity> vectorEntities = vectorServiceLines.stream()
        .map(line -> JSON.parseObject(line, TbVectorServiceEntity.class))
        .collect(Collectors.toList());

    File taskFile = new File(path + File.separator + BUSINESS_TASK_TXT);
    List<String> taskLines = FileUtils.readLines(taskFile, UTF_8);
    List<TbCutTaskGroupEntity> taskEntities = taskLines.stream()
        .map(line -> JSON.parseObject(line, TbCutTaskGroupEntity.class))
        .collect(Collectors.toList());

    File styleFile = new File(path + File.separator + BUSINESS_STYLE_TXT);
    List<String> styleLines = FileUtils.readLines(styleFile, UTF_8);
    List<TbStyleEntity> styleEntities = styleLines.stream()
        .map(line -> JSON.parseObject(line, TbStyleEntity.class)).collect(Collectors.toList());

    File groupFile = new File(path + File.separator + BUSINESS_TEXTURE_GROUP_TXT);
    List<String> groupLines = FileUtils.readLines(groupFile, UTF_8);
    List<TbTextureGroupEntity> groupEntities = groupLines.stream()
        .map(line -> JSON.parseObject(line, TbTextureGroupEntity.class))
        .collect(Collectors.toList());

    File textureFile = new File(path + File.separator + BUSINESS_TEXTURE_TXT);
    List<String> textureLines = FileUtils.readLines(textureFile, UTF_8);
    List<TbTextureEntity> textureEntities = textureLines.stream()
        .map(line -> JSON.parseObject(line, TbTextureEntity.class)).collect(Collectors.toList());

    List<TbDataServiceEntity> saveDataServices = new ArrayList<>();
    List<TbDataServiceGroupEntity> saveDataServiceGroups = new ArrayList<>();
    List<TbCutTaskGroupEntity> saveCutTasks = new ArrayList<>();
    List<TbStyleEntity> saveStyles = new ArrayList<>();
    List<TbTextureGroupEntity> saveTextureGroups = new ArrayList<>();
    List<TbTextureEntity> saveTextures = new ArrayList<>();
    Map<String, String> taskIdMap = new HashMap<>();
    for (TbVectorServiceEntity vectorService : vectorServices) {
      // The exported row is found by the chosen service's id before any id change below; an
      // unknown id makes get() throw.
      TbVectorServiceEntity oldVectorService = vectorEntities.stream()
          .filter(d -> d.getId().equals(vectorService.getId())).findFirst().get();
      String[] dataServiceIds = vectorService.getDataServiceIds();
      List<TbDataServiceEntity> dataServiceCollects = dataServiceEntities.stream()
          .filter(d -> Arrays.asList(dataServiceIds).contains(d.getId()))
          .collect(Collectors.toList());
      // 对应数据服务的分组
      List<String> dataServiceGroupIds = dataServiceCollects.stream().map(d -> d.getGroupId())
          .collect(Collectors.toList());
      List<TbDataServiceGroupEntity> dataServiceGroupCollects = dataServiceGroupEntities.stream()
          .filter(d -> dataServiceGroupIds.contains(d.getId())).collect(Collectors.toList());
      saveDataServiceGroups.addAll(dataServiceGroupCollects);
      // 对应的数据服务的任务
      List<String> dataServiceTaskIds = dataServiceCollects.stream().map(d -> d.getTaskId())
          .collect(Collectors.toList());
      List<TbCutTaskGroupEntity> dataServiceTaskCollects = taskEntities.stream()
          .filter(d -> dataServiceTaskIds.contains(d.getId())).collect(Collectors.toList());

      // 矢量服务对应的任务
      List<TbCutTaskGroupEntity> taskCollects = taskEntities.stream()
          .filter(d -> d.getId().equals(vectorService.getTaskId())).collect(Collectors.toList());
      taskCollects.addAll(dataServiceTaskCollects);

      List<TbStyleEntity> oldStyleCollects = styleEntities.stream()
          .filter(d -> d.getBelongService().equals(oldVectorService.getName()))
          .collect(Collectors.toList());
      List<TbStyleEntity> styleCollects = oldStyleCollects;
      // On a rename the service gets a new id and its styles are copied with new ids and the new
      // service name. Without a rename, the service and its styles keep their exported ids, and
      // styles already stored are skipped below.
      if (!oldVectorService.getName().equals(vectorService.getName())) {
        styleCollects = new ArrayList<>();
        vectorService.setId(UUID.randomUUID().toString().replace("-", ""));
        // 如果矢量服务名称不相同，样式对应的服务id也需重新生成
        for (TbStyleEntity style : oldStyleCollects) {
          TbStyleEntity styleEntity = new TbStyleEntity();
          BeanUtils.copyProperties(style, styleEntity);
          styleEntity.setBelongService(vectorService.getName());
          styleEntity.setId(UUID.randomUUID().toString().replace("-", ""));
          styleCollects.add(styleEntity);
        }
      }

      List<String> curTextureIds = styleCollects.stream()
          .flatMap(style -> Arrays.stream(StringUtils.defaultString(style.getTextures()).split(",")))
          .collect(Collectors.toList());
      List<TbTextureEntity> textureCollects = textureEntities.stream()
          .filter(d -> curTextureIds.contains(d.getId())).collect(Collectors.toList());
      Set<String> groupsIds = textureCollects.stream().map(texture -> texture.getGroupId())
          .collect(Collectors.toSet());
      List<TbTextureGroupEntity> groupsCollects = groupEntities.stream()
          .filter(d -> groupsIds.contains(d.getId())).collect(Collectors.toList());

      // Data services already stored are neither changed nor saved again; only new ones get the
      // remapped source id.
      List<String> existsDataServiceIds = dataServiceDao
          .existsByIds(dataServiceCollects.stream().map(d -> d.getId()).collect(Collectors.toList()));
      List<TbDataServiceEntity> notExistsDataService = dataServiceCollects.stream()
          .filter(d -> !existsDataServiceIds.contains(d.getId())).collect(Collectors.toList());

      for (TbDataServiceEntity dataService : notExistsDataService) {
        if (dataSourceIdMap.containsKey(dataService.getDataSourceId())) {
          dataService.setDataSourceId(dataSourceIdMap.get(dataService.getDataSourceId()));
        }
      }
      saveDataServices.addAll(notExistsDataService);

      List<String> existsTaskIds = taskGroupDao
          .existsByIds(taskCollects.stream().map(d -> d.getId()).collect(Collectors.toList()));
      List<TbCutTaskGroupEntity> notExistsTask = taskCollects.stream()
          .filter(d -> !existsTaskIds.contains(d.getId())).collect(Collectors.toList());
      // A task whose cache source is in the map gets the mapped id in its config and a new id of
      // its own. Example: cache "b2" -> "f3..." gives task "t1" a new id and adds t1 -> new id to
      // taskIdMap.
      for (TbCutTaskGroupEntity task : notExistsTask) {
        if (task.getConfig() != null) {
          JSONObject config = JSONObject.parseObject(task.getConfig());
          String cacheDatasourceId = config.getString("cacheDatasourceId");
          if (dataSourceIdMap.containsKey(cacheDatasourceId)) {
            config.put("cacheDatasourceId", dataSourceIdMap.get(cacheDatasourceId));
            String newId = UUID.randomUUID().toString().replace("-", "");
            taskIdMap.put(task.getId(), newId);
            task.setId(newId);
          }
          // The config is written back even when unchanged, so it is stored in fastjson's
          // serialized form.
          task.setConfig(JSONObject.toJSONString(config));
        }
      }
      saveCutTasks.addAll(notExistsTask);

      List<String> existsStyleIds = styleDao
          .existsByIds(styleCollects.stream().map(d -> d.getId()).collect(Collectors.toList()));
      List<TbStyleEntity> notExistsStyle = styleCollects.stream()
          .filter(d -> !existsStyleIds.contains(d.getId())).collect(Collectors.toList());
      saveStyles.addAll(notExistsStyle);

      List<String> existsGroupIds = textureGroupDao
          .existsByIds(groupsCollects.stream().map(d -> d.getId()).collect(Collectors.toList()));
      List<TbTextureGroupEntity> notExistsGroup = groupsCollects.stream()
          .filter(d -> !existsGroupIds.contains(d.getId())).collect(Collectors.toList());
      saveTextureGroups.addAll(notExistsGroup);

      List<String> existsTextures = textureDao
          .getIds(textureCollects.stream().map(d -> d.getId()).collect(Collectors.toList()));
      List<TbTextureEntity> notExistsTexture = textureCollects.stream()
          .filter(d -> !existsTextures.contains(d.getId())).collect(Collectors.toList());
      saveTextures.addAll(notExistsTexture);
    }

    // Runs after the loop so every task renamed for any service is known before data services and
    // vector services are repointed; only data services being saved are updated.
    for (TbDataServiceEntity dataService : saveDataServices) {
      if (taskIdMap.containsKey(dataService.getTaskId())) {
        dataService.setTaskId(taskIdMap.get(dataService.getTaskId()));
      }
    }

    for (TbVectorServiceEntity vectorService : vectorServices) {
      if (taskIdMap.containsKey(vectorService.getTaskId())) {
        vectorService.setTaskId(taskIdMap.get(vectorService.getTaskId()));
      }
    }

    // Sources mapped to a local match keep their exported id, which is a map key, and are skipped.
    // Sources given a new id in submit are not keys and are saved.
    List<TbDatasourceEntity> saveDataSources = datasources.stream()
        .filter(d -> !dataSourceIdMap.containsKey(d.getId())).collect(Collectors.toList());
    dataSourceDao.saveAll(saveDataSources);
    // Several chosen services can share data services, groups, tasks, textures and texture groups,
    // so those lists are deduplicated with entity equals before saving.
    saveDataServices = saveDataServices.stream().distinct().collect(Collectors.toList());
    dataServiceDao.saveAll(saveDataServices);
    saveDataServiceGroups = saveDataServiceGroups.stream().distinct().collect(Collectors.toList());
    dataServiceGroupDao.saveAll(saveDataServiceGroups);
    // The chosen vector services are saved with their final ids and task ids, without an existence
    // check.
    vectorServiceDao.saveAll(vectorServices);
    saveCutTasks = saveCutTasks.stream().distinct().collect(Collectors.toList());
    taskGroupDao.saveAll(saveCutTasks);
    styleDao.saveAll(saveStyles);
    saveTextureGroups = saveTextureGroups.stream().distinct().collect(Collectors.toList());
    textureGroupDao.saveAll(saveTextureGroups);
    saveTextures = saveTextures.stream().distinct().collect(Collectors.toList());
    textureDao.saveAll(saveTextures);
  }

  /**
   * Writes the map-server side of an export. Vector services are listed by the given ids, then by
   * their data service ids, and both go to MetaVector.txt. Styles owned by the given names and the
   * textures they reference follow. Data services by id come next, and last the data sources of
   * those data services plus the storage sources of data services and vector services.
   */
  private void exportMetaData(File dir, String[] names) throws IOException {
    IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
    QueryFilter vectorFilter = new QueryFilter();
    vectorFilter.addFilter("id", Constants.OPERATION.IN, names);
    List<IVectorService> vectorServices = vectorServiceManager.list(vectorFilter);
    List<String> dataServiceIds = vectorServices.stream()
        .flatMap(vectorService -> vectorService.getDataServiceIds().stream())
        .collect(Collectors.toList());

    // Vector entries keyed by data service ids are exported too; saveImportMetaService picks them
    // up through the service's data service ids.
    vectorFilter = new QueryFilter();
    vectorFilter.addFilter("id", Constants.OPERATION.IN, dataServiceIds.toArray());
    List<IVectorService> dataVectorServices = vectorServiceManager.list(vectorFilter);
    vectorServices.addAll(dataVectorServices);
    List<String> servicesStr = vectorServices.stream().map(service -> service.toJson())
        .collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), META_VECTOR_TXT), UTF_8, servicesStr);

    IStyleManager styleManager = msClient.getClient().getStyleManager();
    QueryFilter styleFilter = new QueryFilter();
    styleFilter.addFilter("ownServer", Constants.OPERATION.IN, names);
    List<IStyleService> styles = styleManager.list(styleFilter);
    List<String> stylesStr = styles.stream().map(style -> style.toJson())
        .collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), META_STYLE_TXT), UTF_8, stylesStr);

    // Texture ids come from the label and layer arrays of each style, with a null array counting
    // as empty, matching the import side.
    List<String> textureIds = styles.stream()
        .flatMap(style -> Stream.concat(
                Arrays.stream(style.getBean().getTextureLabel() == null ? new String[0] : style.getBean().getTextureLabel()),
                Arrays.stream(style.getBean().getTextureLayer() == null ? new String[0] : style.getBean().getTextureLayer())
            )
        )
        .collect(Collectors.toList());
    ITextureManager textureManager = msClient.getClient().getTextureManager();
    String[] textureIdArr = new String[textureIds.size()];
    textureIds.toArray(textureIdArr);
    List<ITextureService> textures = textureManager.listTextures(textureIdArr);
    // When the manager returns null no MetaTexture.txt is written, and saveImportMetaService then
    // skips textures.
    if (textures != null) {
      List<String> textureStr = textures.stream().map(texture -> texture.toJson())
          .collect(Collectors.toList());
      FileUtils.writeLines(new File(dir.getAbsolutePath(), META_TEXTURE_TXT), UTF_8, textureStr);
    }

    IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
    QueryFilter dataServiceFilter = new QueryFilter();
    dataServiceFilter.addFilter("id", Constants.OPERATION.IN, dataServiceIds.toArray());
    List<IDataService> dataServices = dataServiceManager.list(dataServiceFilter);
    List<String> dataServicesStr = dataServices.stream()
        .map(dataService -> dataService.toJson()).collect(Collectors.toList());
    FileUtils
        .writeLines(new File(dir.getAbsolutePath(), META_DATA_SERVICE_TXT), UTF_8, dataServicesStr);

    List<IDataSourceInService> datasources = dataServices.stream()
        .map(dataService -> dataService.getDataSource())
        .collect(Collectors.toList());
    List<IDataSourceInService> storageDataSources = dataServices.stream().filter(
        item -> item.getStorageInfo() != null)
        .map(dataService -> dataService.getStorageInfo().getDataSource()).collect(
            Collectors.toList());
    List<IDataSourceInService> storageVectorDataSources = vectorServices.stream().filter(
        item -> item.getStorageInfo() != null)
        .map(vectorService -> vectorService.getStorageInfo().getDataSource()).collect(
            Collectors.toList());
    // Storage sources are added so the cache and storage targets travel with the services.
    datasources.addAll(storageDataSources);
    datasources.addAll(storageVectorDataSources);
    // Deduplication compares the JSON text, so a source reached through several services is
    // written once.
    List<String> dataSourcesStr = datasources.stream().map(dataSource -> dataSource.toJson())
        .distinct().collect(Collectors.toList());
    FileUtils
        .writeLines(new File(dir.getAbsolutePath(), META_DATA_SOURCE_TXT), UTF_8, dataSourcesStr);
  }

  /**
   * Writes the database side of an export, with each step feeding the next. Vector services are
   * read by id and styles by service name. Texture ids come from the styles, texture groups from
   * the textures, data services from the services' data service ids, and data service groups from
   * those data services. Tasks belong to any of the services, and data sources come from data
   * services and from task cache configs.
   */
  private void exportBusinessData(File dir, String[] serviceNames) throws IOException {
    List<TbVectorServiceEntity> services =
        vectorServiceDao.findByIds(serviceNames);
    List<String> servicesStr = services.stream().map(service -> JSON.toJSONString(service))
        .collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), BUSINESS_VECTOR_TXT), UTF_8, servicesStr);
    // 获取对应的样式表数据
    List<TbStyleEntity> styles = styleDao.findStylesByServiceNames(serviceNames);
    List<String> stylesStr = styles.stream().map(style -> JSON.toJSONString(style))
        .collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), BUSINESS_STYLE_TXT), UTF_8, stylesStr);

    // 获取对应的纹理数据
    List<String> textureIds = styles.stream()
        .flatMap(style -> Arrays.stream(StringUtils.defaultString(style.getTextures()).split(",")))
        .collect(Collectors.toList());
    String[] textureIdArr = new String[textureIds.size()];
    textureIds.toArray(textureIdArr);
    List<TbTextureEntity> textures = textureDao.findByIds(textureIdArr);
    List<String> textureStr = textures.stream().map(texture -> JSON.toJSONString(texture))
        .collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), BUSINESS_TEXTURE_TXT), UTF_8, textureStr);

    // 获取对应组别的数据
    Set<String> groupIds = textures.stream().map(texture -> texture.getGroupId())
        .collect(Collectors.toSet());
    List<TbTextureGroupEntity> groups = textureGroupDao.findByIds(groupIds);
    List<String> groupStr = groups.stream().map(group -> JSON.toJSONString(group))
        .collect(Collectors.toList());
    FileUtils
        .writeLines(new File(dir.getAbsolutePath(), BUSINESS_TEXTURE_GROUP_TXT), UTF_8, groupStr);

    // 读取数据服务数据
    List<String> dataIds = services.stream()
        .flatMap(service -> Arrays.stream(service.getDataServiceIds()))
        .collect(Collectors.toList());
    List<TbDataServiceEntity> dataServices = dataServiceDao
        .findByIds(dataIds);
    List<String> dataServicesStr = dataServices.stream()
        .map(dataService -> JSON.toJSONString(dataService)).collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), BUSINESS_DATA_SERVICE_TXT), UTF_8,
        dataServicesStr);

    //读取数据服务的数据分组数据
    List<String> dataGroupIds = dataServices.stream()
        .map(d -> d.getGroupId()).collect(Collectors.toList());
    List<TbDataServiceGroupEntity> dataServiceGroups = dataServiceGroupDao.findByIds(dataGroupIds);
    List<String> dataServiceGroupsStr = dataServiceGroups.stream()
        .map(dataServiceGroup -> JSON.toJSONString(dataServiceGroup)).collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), BUSINESS_DATA_SERVICE_GROUP_TXT), UTF_8,
        dataServiceGroupsStr);

    // 获取对应的任务数据
    String[] serviceIds = new String[services.size() + dataServices.size()];
    List<String> serviceIdList = new ArrayList<>(serviceIds.length);
    serviceIdList.addAll(dataIds);
    List<String> vectorServiceIds = services.stream()
        .map(service -> service.getId())
        .collect(Collectors.toList());
    serviceIdList.addAll(vectorServiceIds);

    // Tasks are fetched for data service ids and vector service ids together, so both kinds of
    // task reach BusinessTask.txt.
    List<TbCutTaskGroupEntity> tasks = taskGroupDao
        .findByServiceIds(serviceIdList.toArray(serviceIds));
    List<String> tasksStr = tasks.stream().map(task -> JSON.toJSONString(task))
        .collect(Collectors.toList());
    FileUtils.writeLines(new File(dir.getAbsolutePath(), BUSINESS_TASK_TXT), UTF_8, tasksStr);

    // 获取对应的数据源数据
    List<String> dataSourceIds = dataServices.stream()
        .map(dataService -> dataService.getDataSourceId())
        .collect(Collectors.toList());
    // Sources named only in a task's cache config are exported too, matching the lookup
    // parseDataSource does on import.
    List<String> cacheDatasourceIds = tasks.stream().filter(t -> t.getConfig() != null)
        .map(task -> JSONObject.parseObject(task.getConfig()).getString("cacheDatasourceId"))
        .collect(Collectors.toList());
    dataSourceIds.addAll(cacheDatasourceIds);
    List<TbDatasourceEntity> datasources = dataSourceDao.findByIds(dataSourceIds);
    List<String> dataSourcesStr = datasources.stream()
        .map(dataSource -> JSON.toJSONString(dataSource)).collect(Collectors.toList());
    FileUtils
        .writeLines(new File(dir.getAbsolutePath(), BUSINESS_DATA_SOURCE_TXT), UTF_8, dataSourcesStr);

  }
}
