/*
 * Turns a stored data source record into a live IDataSource: the connection JSON is parsed for
 * address, user and password, and the record's type code picks the concrete class. MongoDB and
 * Spark sources are built directly. FGDB and Shape classes are looked up by name at run time, so a
 * missing library surfaces as a BusinessException. Every other type code becomes a relational
 * DbDataSource.
 */
package org.lanvitia.manager.datasource.datasource.mvc.utils;

import com.alibaba.fastjson.JSON;
import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.resources.datasource.spark.SparkDataSource;
import com.northpool.resources.utils.MongoClientURI;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;

public class DataSourceBeanUtils {

    public static IDataSource convert(TbDatasourceEntity entity) throws InvocationTargetException, InstantiationException, IllegalAccessException, NoSuchMethodException {
        // The same address value is passed on by every branch below, whatever the type.
        DataSourceAccessBean conn = JSON.parseObject(entity.getConnectionContent(), DataSourceAccessBean.class);
        String url =  conn.getAddress();
        if(DataSourceType.MONGODB.getCode() ==    entity.getType() ){
            MongodbDataSource source = null;
            if(url.startsWith("mongodb://")){
                source = new MongodbDataSource(url);
                source.setId(entity.getId());
            }else{
                url = url.startsWith("mongodb://")?url:"mongodb://"+url;
                MongoClientURI uri = new MongoClientURI(url);
                // Only the first host is used: "db1:27017" gives host db1 and port 27017, while
                // "db1" alone defaults to port 80; a non-numeric port makes Integer.valueOf throw
                // NumberFormatException.
                String[] host = uri.getHosts().get(0).split(":");
                Integer port = host.length>1?Integer.valueOf(host[1]):80;
                // User and password come from the connection JSON, not the URI, while the database
                // name is read from the URI.
                source = new MongodbDataSource(entity.getId(),host[0],port,conn.getUser(),conn.getPassword(),uri.getDatabase());
            }

            return source;
        }else if(DataSourceType.SPARK.getCode() ==entity.getType()){
            return new SparkDataSource(url, entity.getId());
        }else if(DataSourceType.FGDB.getCode() ==entity.getType()){
            Class clazz =null;
            try {
                clazz = Class.forName("com.northpool.resources.datasource.ogr.FGDBDataSource");
            } catch (ClassNotFoundException e) {
                throw new BusinessException("未引入ogr所需jar包");
            }
            // Both reflected classes need a public (String, String) constructor, which is called
            // with the record id first and the address second; lookup or construction failures
            // propagate as the declared checked exceptions.
            Constructor c = clazz.getConstructor(String.class,String.class);
            return (IDataSource) c.newInstance(entity.getId(),url);
        }else if(DataSourceType.SHP.getCode() ==entity.getType()){
            Class clazz =null;
            try {
                clazz = Class.forName("com.northpool.resources.datasource.ogr.ShapeDataSource");
            } catch (ClassNotFoundException e) {
                throw new BusinessException("未引入ogr所需jar包");
            }
            Constructor c = clazz.getConstructor(String.class,String.class);
            return (IDataSource) c.newInstance(entity.getId(),url);
        }else{
            // All relational types share this constructor, with the last argument passed as null.
            DbDataSource source = new DbDataSource(entity.getId(),url,conn.getUser(),conn.getPassword(),null);
            // Only these five codes set a data source type; any other code returns the
            // DbDataSource with its type left as constructed.
            if(DataSourceType.POSTGRESQL.getCode() ==entity.getType()){
                source.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);

            }else if( DataSourceType.MYSQL.getCode() ==entity.getType()){
                source.setDataSourceType(Constants.DATA_SOURCE_TYPE.mysql);

            } else if( DataSourceType.ORACLE.getCode() ==entity.getType()){
                source.setDataSourceType(Constants.DATA_SOURCE_TYPE.oracle);
            }else if(DataSourceType.KINGBASE.getCode() ==entity.getType()){
                source.setDataSourceType(Constants.DATA_SOURCE_TYPE.kingbase);
            }else if(DataSourceType.HIGHGO.getCode() ==entity.getType()){
                source.setDataSourceType(Constants.DATA_SOURCE_TYPE.highgo);
            }
            return source;
        }
    }

}
