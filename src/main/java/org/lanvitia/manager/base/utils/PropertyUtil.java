/*
 * Loads named .properties files on demand and caches each loaded Properties object by name in a
 * synchronized table. getProperty(propName, key) loads the file on a cache miss, so callers never
 * need an explicit load, while getProperty(key) searches only files already loaded. A failed load
 * logs an error and caches nothing, so the next lookup of that name tries again.
 */
package org.lanvitia.manager.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能: 操作properties的工具类
 *
 */
public class PropertyUtil {
    private final static Logger logger = LoggerFactory.getLogger(PropertyUtil.class);
    private final static Map<String, Properties> cacheProps = new Hashtable<String, Properties>();

    /**
     * 功能：根据properties文件名称，加载文件内容
     *
     * @param propName properties文件名称
     */
    public synchronized static void loadProps(String propName) {
        String rootDir = System.getProperty("user.dir");
        // Looks first in conf\cfg under the working directory with every "\bin" removed. Starting
        // from C:\app\bin, this reads C:\app\conf\cfg\name.properties; the backslashes make this
        // Windows-style.
        String fileRoot = rootDir.replace("\\bin", "") + "\\conf\\cfg\\" + propName + ".properties";
        Properties props = new Properties();
        InputStream in = null;
        File file = null;
        try {
            file = new File(fileRoot);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                // Otherwise falls back to name.properties on the classpath. A missing resource
                // becomes FileNotFoundException, so both kinds of miss share one log path.
                ClassLoader classLoader = PropertyUtil.class.getClassLoader();
                in = classLoader.getResourceAsStream(propName + ".properties");
                if (in == null) {
                    throw new FileNotFoundException(propName + ".properties");
                }
            }
            //加载配置文件到Properties对象中
            props.load(in);
            //将成功加载的Properties对象缓存到cacheProps中
            cacheProps.put(propName, props);

        } catch (FileNotFoundException e) {
            logger.error("properties文件未找到");
        } catch (IOException e) {
            logger.error("出现IOException");
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error(propName + "文件流关闭出现异常");
            }
        }
        // These info lines run even after a failed load, listing no names in that case.
        logger.info("加载properties文件内容完成...........");
        // 只记录配置项名称，避免把配置值（可能含密码）写进日志
        logger.info("properties文件内容：" + props.stringPropertyNames());
    }

    /**
     * 功能: 获取properties文件中配置项的值
     *
     * @param key 配置项
     * @return String 配置项的值
     */
    public static String getProperty(String key) {
        String value = null;
        // Hashtable key order is unspecified, so when several loaded files define the key, which
        // one wins is not fixed.
        for (String propName : cacheProps.keySet()) {
            value = getProperty(propName, key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static String getProperty(String propName, String key, String defaultValue) {
        String value = getProperty(propName, key);
        return (value == null ? defaultValue : value);
    }

    /**
     * 功能: 获取properties文件中配置项的值
     *
     * @param propName
     * @param key      配置项
     * @return String 配置项的值
     */
    public static String getProperty(String propName, String key) {
        Properties props = cacheProps.get(propName);
        if (null == props) {
            loadProps(propName);
            props = cacheProps.get(propName);
        }
        // Returns null both when the key is absent and when the file could not be loaded.
        return props == null ? null : props.getProperty(key);
    }


}
