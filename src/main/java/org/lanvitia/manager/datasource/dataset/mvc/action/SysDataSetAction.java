/*
 * Exposes dataset listing under /sys/dataset. It is a second route to the same
 * IDataSetService.list call that /dataset/list.do uses, with identical handling: any exception is
 * logged and returned as a failure response carrying its message.
 */
package org.lanvitia.manager.datasource.dataset.mvc.action;

import org.pumpkin.database.relation.database.bean.PageResult;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.datasource.dataset.mvc.bean.query.DataSetQueryBean;
import org.lanvitia.manager.datasource.dataset.mvc.service.IDataSetService;

@RestController
@RequestMapping("/sys/dataset")
public class SysDataSetAction {

    @Autowired
    private IDataSetService baseDataSetService;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 获取数据集列表
     *
     * @param filter 查询参数
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse list(DataSetQueryBean filter) {
        // Results are paged by the filter's page index and row count, except for MongoDB sources,
        // whose layers all come back in one page.
        try {
            PageResult<SpatialDataSet> list = baseDataSetService.list(filter);
            return BaseResponse.success("获取成功", list);
        } catch (Exception e) {
            logger.error("获取数据集出错:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }


}
