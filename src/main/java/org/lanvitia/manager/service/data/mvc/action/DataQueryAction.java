/*
 * Exposes three read-only queries under /data/query. Each one passes a service name, a layer, a
 * field and an optional begin/end level range to IDataQueryService and wraps the result in a
 * BaseResponse. Failures are logged and returned as failure responses, not thrown.
 */
package org.lanvitia.manager.service.data.mvc.action;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.service.data.mvc.service.IDataQueryService;

@RestController
@RequestMapping("/data/query")
public class DataQueryAction {

    private Logger logger = LoggerFactory.getLogger(DataQueryAction.class);

    @Autowired
    private IDataQueryService queryService;

    /**
     * The Java method name differs from the mapped path. Integer level bounds stay null when the
     * request omits them and are passed on unchanged.
     */
    @PostAndGetMapping("/getFieldDistinctByLayer.do")
    public BaseResponse getFieldDistinct(String serverName, String layer, String field, Integer beginLevel, Integer endLevel) {
        try {
            List<String> result = queryService.getFieldDistinctByLayer(serverName, layer, field, beginLevel, endLevel);
            return BaseResponse.success("获取成功！", result);
        } catch (Exception e) {
            logger.error("获取失败:", e);
            return BaseResponse.failure("获取失败：" + e.getMessage());
        }
    }

    /**
     * Takes an extra num argument and returns a map rather than a list. The failure message is
     * prefixed with the same text as the endpoint above.
     */
    @PostAndGetMapping("/getFieldLevelsByLayer.do")
    public BaseResponse getFieldLevelsByLayer(String serverName, String layer, String field, Integer num, Integer beginLevel,
                                              Integer endLevel) {
        try {
            Map<String, Object> result = queryService.getFieldLevelsByLayer(serverName, layer, field, num, beginLevel, endLevel);
            return BaseResponse.success("获取成功", result);
        } catch (Exception e) {
            logger.error("获取失败：", e);
            return BaseResponse.failure("获取失败：" + e.getMessage());
        }
    }

    /**
     * Unlike the two endpoints above, the failure message here is the bare exception message with
     * no prefix.
     */
    @PostAndGetMapping("/getFieldValueByLayer.do")
    public BaseResponse getFieldValueByLayer(String serverName, String layer, String field,
                                             Integer beginLevel, Integer endLevel){
        try{
            List<String> result = queryService.getFieldValueByLayer(serverName, layer, field, beginLevel, endLevel);
            return BaseResponse.success("获取成功",result);
        }catch (Exception e){
            logger.error("获取失败：",e);
            return BaseResponse.failure(e.getMessage());
        }
    }

}
