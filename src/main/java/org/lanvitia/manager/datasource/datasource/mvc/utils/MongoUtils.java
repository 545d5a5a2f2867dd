/*
 * Talks to MongoDB directly through the synchronous driver. One method checks that a connection
 * string reaches the server, and the other scans a database of tile collections and describes each
 * layer found. Each call opens its own client from the address and closes it in a finally block,
 * so no connection outlives the call. Driver timeouts and authentication failures are turned into
 * BusinessException with a user-facing message.
 */
package org.lanvitia.manager.datasource.datasource.mvc.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.MongoSecurityException;
import com.mongodb.MongoSocketOpenException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.northpool.resources.utils.MongoClientURI;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.bson.types.Binary;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.datasource.datasource.mvc.bean.FieldConfig;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.xerial.snappy.Snappy;

public class MongoUtils {

    /**
     * A new client is created on every call; the caller owns it and must close it.
     */
    private static MongoClient getClient(String uri) {
        return MongoClients.create(uri);
    }

    /**
     * 判断字符串类型的MongoDB连接地址能否连接
     *
     * @param uri 字符串类型的MongoDB连接地址
     * @return true：可以连接；不能连接时抛出业务异常
     */
    public static boolean isValid(String uri) {
        MongoClientURI clientURI = new MongoClientURI(uri);
        MongoClient client = getClient(uri);
        // Only timeout, socket-open and security errors are translated; any other driver exception
        // passes through, and the client is closed in every case.
        try {
            // 获取游标时即向服务端发起请求，连接配置有误会抛出异常
            client.getDatabase(clientURI.getDatabase()).listCollectionNames().iterator();
            return true;
        } catch (MongoTimeoutException | MongoSocketOpenException e) {
            throw new BusinessException("无法连接到MongoDB请检查连接参数是否正确");
        } catch (MongoSecurityException e) {
            throw new BusinessException("账号或密码错误");
        } finally {
            client.close();
        }
    }

    /**
     * 获取MongoDB存储的图层集合
     *
     * @param datasource 数据源信息
     * @return 图层集合
     */
    public static List<SpatialDataSet> getLayers(TbDatasourceEntity datasource) {
        List<SpatialDataSet> resultList = new ArrayList<>();
        // 连接信息
        String uri = JSON.parseObject(datasource.getConnectionContent(), DataSourceAccessBean.class).getAddress();
        MongoClient client = getClient(uri);
        try {
            // The database name comes from the URI, and secondaryPreferred lets reads go to a
            // secondary member when one is available.
            MongoTemplate mongoTemplate = new MongoTemplate(client, new MongoClientURI(uri).getDatabase());
            mongoTemplate.setReadPreference(ReadPreference.secondaryPreferred());
            // 获取所有图层集合
            Set<String> collectionSet = mongoTemplate.getCollectionNames();
            // 循环图层集合，获取表头字段
            for (String collectName : collectionSet) {
                // 获取图层配置信息
                Query columnQuery = new Query(Criteria.where("fdata1").exists(true).andOperator(
                        Criteria.where("fdata2").exists(false)));
                // The configuration document is the one that has fdata1 but no fdata2; a
                // collection without such a document is skipped.
                HashMap<String, Object> columnMap =
                        (HashMap<String, Object>) mongoTemplate.findOne(columnQuery, HashMap.class, collectName);
                // 过滤掉瓦片集合
                if (columnMap == null) continue;
                Binary columnObject;
                columnObject = (Binary) columnMap.get("fdata1");
                if (columnMap.containsKey("fdata2") && columnMap.get("fdata2") != null)
                    columnObject = (Binary) columnMap.get("fdata2");
                // 解压方式
                String ziptype = String.valueOf(columnMap.get("fziptype"));
                // 解压数据
                String columns = null;
                // A missing fziptype becomes the string "null" through String.valueOf and, like
                // any other unrecognised value, falls through to Snappy.
                if ("snappy".equalsIgnoreCase(ziptype)) {
                    columns = new String(Snappy.uncompress(columnObject.getData()), Charset.forName("utf-8"));
                } else if ("gzip".equalsIgnoreCase(ziptype)) {
                    columns = GzipUtils.uncompressed(columnObject.getData());
                } else {
                    columns = new String(Snappy.uncompress(columnObject.getData()), Charset.forName("utf-8"));
                }
                // Anything after the last closing brace is cut off before parsing, so trailing
                // bytes after the JSON object are ignored; an empty object skips the collection.
                JSONObject columnsInfo = JSON.parseObject(columns.substring(0, columns.lastIndexOf("}") + 1));
                if (columnsInfo == null || columnsInfo.isEmpty()) continue;
                // Each fieldsConfig entry maps one-to-one onto a TableColumn in the same order,
                // and entries flagged as id become primary-key columns.
                List<FieldConfig> fieldList = columnsInfo.getJSONArray("fieldsConfig").toJavaList(FieldConfig.class);
                List<TableColumn> columnList = new ArrayList<>();
                // 获取表头字段列表
                for (int i = 0; i < fieldList.size(); i++) {
                    FieldConfig field = fieldList.get(i);
                    TableColumn column = new TableColumn();
                    column.setName(field.getName());
                    column.setType(field.getType());
                    column.setIndex(field.getIndex());
                    column.setIsPrimary(field.isId());
                    columnList.add(column);
                }
                // 图层注释
                String[] nameArray = collectName.split("_");
                String comment = "";
                if (nameArray.length > 1) {
                    for (int j = 1; j < nameArray.length; j++) {
                        if (j == 1) {
                            comment += nameArray[j];
                        } else {
                            comment += ("_" + nameArray[j]);
                        }
                    }
                }
                // 图层空间类型
                String geometryType = "";
                // These are substring tests on the whole decompressed text, checked in this order,
                // so "MULTIPOLYGON" counts as POLYGON and text mentioning both POINT and POLYGON
                // yields POINT; a collection matching none of them is skipped.
                if (columns.contains("POINT")) {
                    geometryType = "POINT";
                } else if (columns.contains("LINESTRING")) {
                    geometryType = "LINESTRING";
                } else if (columns.contains("POLYGON")) {
                    geometryType = "POLYGON";
                } else {
                    continue;
                }
                // 最小层级
                Query minQuery = new Query(Criteria.where("fdata1").exists(true));
                minQuery.with(Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.ASC, "flevel")}));
                minQuery.limit(1);
                HashMap<String, Object> minMap =
                        (HashMap<String, Object>) mongoTemplate.find(minQuery, HashMap.class, collectName).get(0);
                // Levels are kept as strings via toString, so a stored integer 3 becomes "3".
                String min = minMap.get("flevel").toString();
                // 最大层级
                Query maxQuery = new Query(Criteria.where("fdata1").exists(true));
                maxQuery.with(Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.DESC, "flevel")}));
                maxQuery.limit(1);
                HashMap<String, Object> maxMap =
                        (HashMap<String, Object>) mongoTemplate.find(maxQuery, HashMap.class, collectName).get(0);
                String max = maxMap.get("flevel").toString();
                // 封装返回类
                SpatialDataSet dataset = new SpatialDataSet();
                dataset.setName(collectName);
                dataset.setComment(comment);
                dataset.setColumnList(columnList);
                dataset.setBeginLevel(min);
                dataset.setEndLevel(max);
                resultList.add(dataset);
            }
            return resultList;
        } catch (IOException e) {
            // Decompression failures reach this handler, and their message is passed on unchanged.
            throw new BusinessException(e.getMessage());
        } catch (MongoTimeoutException e) {
            throw new BusinessException("MongoDB连接超时");
        } catch (MongoSecurityException e) {
            throw new BusinessException("MongoDB账号或密码错误");
        } finally {
            client.close();
        }
    }

}
