/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the render cache settings of a service; every key given is kept.
 */
package com.northpool.service.config.vector_service;

import com.alibaba.fastjson.JSONObject;

public class CacheInfoBean extends JSONObject {
}
