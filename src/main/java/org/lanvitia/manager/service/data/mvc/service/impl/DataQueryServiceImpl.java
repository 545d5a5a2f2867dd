/*
 * Answers field-value queries for one layer of a map-server vector service. getDataSetByLayer
 * resolves the layer to a dataset. The matching data source row then supplies a JDBC connection,
 * and getRealFieldName turns the requested field into a real column name before any SQL is built.
 * There are three query forms: distinct values for classification, capped at maxFieldCount and
 * rejected when there are too many or too few; distinct values capped at 10000 and kept in the
 * shared cache; and equal-width numeric ranges built from the column's min and max. Each query
 * opens its own connection and closes it in a finally block.
 */
package org.lanvitia.manager.service.data.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.github.benmanes.caffeine.cache.Cache;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.dataset.IDataSet;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.ILayerLevel;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.utils.PinYinUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.service.IDataQueryService;

@Service
@Transactional
public class DataQueryServiceImpl implements IDataQueryService {

    /**
     * Data service rows, looked up by id in getFieldLevels to find the table name and the owning
     * data source.
     */
    @Autowired
    private TbDataServiceDao dataServiceDao;

    /**
     * Data source rows whose type and connectionContent JSON give the JDBC URL prefix, address,
     * user and password.
     */
    @Autowired
    private TbDataSourceDao dataSourceDao;

    /**
     * Gives access to the map server's vector service manager, which getDataSetByLayer uses to
     * resolve layers.
     */
    @Autowired
    private MapServerClient msClient;

    /**
     * Shared cache; in this class only getFieldValueByLayer reads and writes it, storing one value
     * list per query key.
     */
    @Autowired
    private Cache<String,Object> cache;

    /**
     * 生成分类唯一值允许的最大数目
     */
    private static final Integer maxFieldCount = 300;

    /**
     * 获取字段的唯一值
     * @param serverName 矢量服务名
     * @param layer 图层名
     * @param field 字段名
     * @param beginLevel 起始级别
     * @param endLevel 结束级别
     * @return 字段唯一值
     * @throws Exception 异常
     */
    @Override
    public List<String> getFieldDistinctByLayer(String serverName, String layer, String field, Integer beginLevel, Integer endLevel) throws Exception {
        // The dataset is the one bound to beginLevel, or to the layer's first level when
        // beginLevel lies outside the layer's range.
        IDataSet dataSet = getDataSetByLayer(serverName,layer,beginLevel,endLevel);
        IDataSourceInService dataSource = dataSet.getDataSource();

        return getDistinctFields(dataSource.getId(), dataSet.getDataService().getTableName(), field);
    }

    /**
     * 获取分段数值
     * @param serverName 矢量服务名
     * @param layer 图层名
     * @param field 字段名
     * @param num 分段数目
     * @param beginLevel 分段起始级别
     * @param endLevel 分段结束级别
     */
    @Override
    public Map<String, Object> getFieldLevelsByLayer(String serverName, String layer, String field, Integer num, Integer beginLevel, Integer endLevel) throws Exception {
        IDataSet dataSet = getDataSetByLayer(serverName,layer,beginLevel,endLevel);

        // getFieldLevels looks this id up again in dataServiceDao, so it must match a stored data
        // service row or a BusinessException is thrown.
        return getFieldLevels(dataSet.getDataService().getId(), field, num);
    }

    /**
     * Returns up to 10000 distinct values of the field. A cache hit returns the stored list
     * without touching the database, so later table changes are not seen while the entry is
     * cached.
     */
    @Override
    public List<String> getFieldValueByLayer(String serverName, String layer, String field, Integer beginLevel, Integer endLevel) throws Exception {
        // The key joins every argument, e.g. "roads-main-NAME-3-8", so calls that differ only in
        // endLevel get separate entries.
        String key = serverName+"-"+layer+"-"+field+"-"+beginLevel+"-"+endLevel;
        Object cacheResult = cache.getIfPresent(key);
        if(cacheResult!=null){
            // This method only ever stores an ArrayList<String> under keys of this form.
            return (List<String>) cacheResult;
        }
        IDataSet dataSet = getDataSetByLayer(serverName,layer,beginLevel,endLevel);

        String tableName = dataSet.getDataService().getTableName();
        Optional<TbDatasourceEntity> dataSourceOptional = dataSourceDao.findById(dataSet.getDataSource().getId());
        if (!dataSourceOptional.isPresent()) {
            throw new BusinessException("该数据所属的数据源不存在！");
        }

        // connectionContent is JSON holding address, user and password; the URL is the type's
        // prefix followed by the address.
        DataSourceAccessBean datasource = JSON.parseObject(dataSourceOptional.get().getConnectionContent(), DataSourceAccessBean.class);
        String url = DataSourceType.getPrefix(dataSourceOptional.get().getType()) + datasource.getAddress();
        Connection conn = DataSourceManager.getConnection(url, datasource.getUser(), datasource.getPassword());
        PreparedStatement ps=null;
        List<String> result = new ArrayList<>();
        try {
            conn.setAutoCommit(false);
            // Replaces the requested name with the table's actual column name, so only an existing
            // column name reaches the SQL below.
            field = getRealFieldName(RelationSpatialDao.getInstance(conn),tableName,field);
            // Oracle has no LIMIT, so it filters on rownum and the 10000 rows come back unsorted;
            // other databases sort by value before limiting.
            String limitSql = dataSourceOptional.get().getType() == DataSourceType.ORACLE.getCode() ? " where rownum <= 10000 " : " order by value limit 10000 ";
            // Splits a schema-qualified name so that, once wrapped in the outer quotes below, each
            // part is quoted separately: public.roads becomes "public"."roads".
            tableName = tableName.replace(".", "\".\"");
            String sql = "select DISTINCT( " + field + " ) as value from " + "\"" + tableName + "\""+limitSql;
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A NULL in the column is one distinct row and is added as a null entry.
                result.add(rs.getString("value"));
            }
        }finally {
            if (ps != null) {
                ps.close();
            }
            // Runs even when the query throws; closing the statement also closes its ResultSet.
            conn.close();
        }
        // Reached only on success, so failures are never cached; an empty result is cached like
        // any other.
        cache.put(key, result);
        return result;
    }


    /**
     * Resolves the service by name, then the layer by name, and throws BusinessException if either
     * is missing. The level is beginLevel when it lies within the layer's begin and end levels,
     * otherwise the layer's begin level. For a layer spanning 5 to 12, beginLevel 8 gives 8 and
     * beginLevel 3 gives 5. A null beginLevel throws NullPointerException when unboxed, and the
     * layer's level map must hold an entry for the chosen level.
     */
    public IDataSet getDataSetByLayer(String serverName, String layer, Integer beginLevel, Integer endLevel)  {

        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = manager.get(serverName);

        if (vectorService == null) {
            throw new BusinessException("没找到服务" + serverName);
        }

        ILayer iLayer = vectorService.getLayerMap().get(layer);
        if (iLayer == null) {
            throw new BusinessException("没找到图层\"" + layer + "\"");
        }

        int level = (beginLevel >= iLayer.getBeginLevel()) && (beginLevel <= iLayer.getEndLevel()) ? beginLevel : iLayer.getBeginLevel();
        ILayerLevel iLayerLevel = iLayer.getLevelMap().get(level);
        return iLayerLevel.getDataSet();
    }


    /**
     * Returns the sorted distinct values of a field, requiring between 2 and maxFieldCount - 1 of
     * them for classification.
     */
    public List<String> getDistinctFields(String datasourceId, String tableName, String field) throws Exception {

        Optional<TbDatasourceEntity> dataSourceOptional = dataSourceDao.findById(datasourceId);
        if (!dataSourceOptional.isPresent()) {
            throw new BusinessException("该数据所属的数据源不存在！");
        }

        DataSourceAccessBean datasource = JSON.parseObject(dataSourceOptional.get().getConnectionContent(), DataSourceAccessBean.class);
        String url = DataSourceType.getPrefix(dataSourceOptional.get().getType()) + datasource.getAddress();
        Connection conn = DataSourceManager.getConnection(url, datasource.getUser(), datasource.getPassword());
        PreparedStatement ps = null;
        List<String> result = null;
        try {
            conn.setAutoCommit(false);
            field = getRealFieldName(RelationSpatialDao.getInstance(conn), tableName, field);

            String sql = "";
            String key = "";
            // Oracle assigns ROWNUM before ORDER BY, so the limit goes in an outer query to keep
            // the first 300 sorted values. The key is upper-case because Oracle upper-cases the
            // unquoted alias.
            if (DataSourceType.ORACLE.getCode() == dataSourceOptional.get().getType()) {
                key="VALUE";
                sql = "SELECT * from (select DISTINCT( " + field + " ) as value from " + tableName + " order by value) where ROWNUM <= "+maxFieldCount+"";
            } else {
                key = "value";
                // The table name is used unquoted here, unlike in getFieldValueByLayer.
                sql = "select DISTINCT( " + field + " ) as value from " + tableName + " order by value limit "+maxFieldCount;
            }

            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();

            result = new ArrayList<>();
            while (rs.next()) {
                String value = rs.getString(key);
                result.add(value);
            }

            // The query returns at most maxFieldCount rows, so reaching it means there may be
            // more: 300 rows is rejected and 299 is accepted.
            if (result.size() >= maxFieldCount) {
                throw new BusinessException("该字段唯一值数目大于"+maxFieldCount+"，不适用于分类!");
            }

            // Zero or one row is rejected; a NULL counts as one distinct value.
            if (result.size() <= 1) {
                throw new BusinessException("该字段只有一个唯一值，不适用于分类!");
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
            conn.close();
        }

        return result;
    }

    /**
     * 根据唯一字段名获取正确的字段名
     *
     * @param dao       RelationSpatialDao
     * @param tableName 表名
     * @param field     字段名
     */
    public String getRealFieldName(RelationSpatialDao dao, String tableName, String field) throws SQLException {
        // Compares each column name with the requested field and returns the first match. A name
        // containing a character in the range U+4E00 to U+9FA5 is converted with
        // PinYinUtils.converterToSpell before comparing. Underscores are removed from the column
        // name only, and case is ignored. So column ROAD_NAME matches "roadname" or "RoadName" but
        // not "road_name". The returned name is the column's original spelling.
        List<String> fieldNames = dao.getFieldNames(tableName);
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");

        String finalField = null;
        for (String name : fieldNames) {
            String comparableName = name;
            if (p.matcher(comparableName).find()) {
                comparableName = PinYinUtils.converterToSpell(comparableName);
            }
            if (comparableName.replace("_", "").equalsIgnoreCase(field)) {
                finalField = name;
                break;
            }
        }
        // No column matched, so the request fails with the field name in the message.
        if (finalField == null) {
            throw new BusinessException("字段" + field + "不存在");
        }
        return finalField;
    }

    /**
     * 获取字段数值分段
     *
     * @param dataServiceId 数据服务id
     * @param field         字段名
     * @param num           要分的段数
     */
    public Map<String, Object> getFieldLevels(String dataServiceId, String field, Integer num) throws Exception {
        Map<String, Object> result = new HashMap<>();
        // The data service row supplies both the table name and the data source id.
        Optional<TbDataServiceEntity> dataServiceOptional = dataServiceDao.findById(dataServiceId);
        if (!dataServiceOptional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        }
        TbDataServiceEntity data = dataServiceOptional.get();
        Optional<TbDatasourceEntity> dataSourceOptional = dataSourceDao.findById(data.getDataSourceId());
        if (!dataSourceOptional.isPresent()) {
            throw new BusinessException("该数据所属的数据源不存在！");
        }
        //解析数据源
        DataSourceAccessBean datasource = JSON.parseObject(dataSourceOptional.get().getConnectionContent(), DataSourceAccessBean.class);
        String url = DataSourceType.getPrefix(dataSourceOptional.get().getType()) + datasource.getAddress();
        //创建Connection
        Connection conn = DataSourceManager.getConnection(url, datasource.getUser(), datasource.getPassword());
        PreparedStatement ps = null;
        try {
            conn.setAutoCommit(false);
            // The resolved column name is used unquoted in the min/max query, as is the table
            // name.
            field = getRealFieldName(RelationSpatialDao.getInstance(conn), data.getTableName(), field);
            //创建SQL
            String countSql = "SELECT max( " + field + " ) as maxvalue, min( " + field + " ) as minvalue from " + data.getTableName();
            // The aggregate query yields a single row. MAX and MIN skip NULLs, so an empty or
            // all-NULL column gives null for both and is rejected below.
            ps = conn.prepareStatement(countSql);
            ResultSet rs = ps.executeQuery();
            Object maxObj = null;
            Object minObj = null;
            while (rs.next()) {
                maxObj = rs.getObject("maxvalue");
                minObj = rs.getObject("minvalue");
            }
            //验证数据字段
            if (maxObj == null || minObj == null || maxObj.equals(minObj)) {
                throw new BusinessException("该字段没有数值，或仅有一个数值！");
            }
            //判断是否是数字类型
            double maxd = new Double(maxObj.toString());
            double mind = new Double(minObj.toString());
            // Width of each range, rounded to two decimals: min 0, max 100 and num 3 give 33.333…
            // and then 33.33. A num of 0 gives an infinite width, which the BigDecimal constructor
            // rejects with NumberFormatException.
            double interval = (maxd - mind) / num;
            BigDecimal bg = new BigDecimal(interval);
            interval = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            Map<Integer, String> levels = new HashMap<>();

            DecimalFormat df = new DecimalFormat("######0.00");

            // Levels are keyed 1 to num. The first range starts at the raw min and the last ends
            // at the raw max, so the rounded width cannot cut off the top. For 0 to 100 in 3
            // ranges: 1 is "0.0-33.33", 2 is "33.33-66.66" and 3 is "66.66-100.0". With num 1 only
            // the first branch runs, so the single range ends at the width formatted to two
            // decimals, not at the raw max.
            for (int i = 0; i < num; i++) {
                double min = new BigDecimal(mind + i * interval).doubleValue();
                double max = new BigDecimal(mind + (i + 1) * interval).doubleValue();
                if (i == 0) {
                    levels.put(i + 1, mind + "-" + df.format(max));
                } else if (i == num - 1) {
                    levels.put(i + 1, df.format(min) + "-" + maxd);
                } else {
                    levels.put(i + 1, df.format(min) + "-" + df.format(max));
                }
            }
            // min and max are returned as the driver's own objects, not as the parsed doubles.
            result.put("min",minObj);
            result.put("max",maxObj);
            result.put("levels",levels);
        }finally {
            if (ps != null) {
                ps.close();
            }
            conn.close();
        }
        return result;
    }
}
