/*
 * Serves the operate-log list request. It turns the optional keyword, time range and
 * source/operate type of an OpQueryBean into a filter string, and the sort field and type into a
 * sort string. It passes both, with the page index and row count, to the log service and wraps the
 * returned page in a success response. The filter is a chain of semicolon-terminated clauses that
 * the service hands to QuerySpecification. A status clause equal to HTTP 200 is always appended,
 * so only records with that status are listed.
 */
package org.lanvitia.manager.log.mvc.action;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.log.mvc.bean.OpQueryBean;
import org.lanvitia.manager.log.mvc.dto.OperateLog;
import org.lanvitia.manager.log.mvc.service.IOperateLogService;

@RestController
@RequestMapping("/operate")
public class OpLogAction {
    Logger logger = LoggerFactory.getLogger(this.getClass());

    final IOperateLogService logService;

    public OpLogAction(IOperateLogService logService) {
        this.logService = logService;
    }

    /**
     * 查询操作日志
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse getOperateLogList(OpQueryBean queryBean) {
        // The sort string has the form SORT_<field>_<type>. For example, field startTime and type
        // desc give SORT_startTime_desc, which the service turns into a Sort through
        // QueryParamUtil.parseSortParams.
        String sortParam = "SORT_" + queryBean.getSortField() + "_" + queryBean.getSortType();
        StringBuilder filterParam = new StringBuilder();
        if (StringUtils.isNotBlank(queryBean.getKeyword())) {
            // A keyword matches either detail or ip with LK, as two QOR_ clauses grouped in
            // parentheses. The trailing " and " joins this group to what follows; something always
            // follows, because the status clause is appended last.
            filterParam.append("(QOR_").append("detail_S_LK=").append(queryBean.getKeyword()).append(";");
            filterParam.append("QOR_ip_S_LK=").append(queryBean.getKeyword()).append(";)")
                    .append(" and ");
        }
        // The time range is applied only when both ends are given; a lone start or end time is
        // ignored.
        if (queryBean.getStartTime() != null && queryBean.getEndTime() != null) {
            filterParam.append("Q_startTime_D_GE=").append(queryBean.getStartTime()).append(";");
            filterParam.append("Q_startTime_D_LE=").append(queryBean.getEndTime()).append(";");
        }

        // optype packs source and operate type as source*10 + operate. Source 2 with operate 3
        // matches code 23 exactly. Source 2 alone matches the range 20 <= optype < 30, that is
        // every operate type of that source.
        if (queryBean.getSourceType() != null && queryBean.getOperateType() != null) {
            filterParam.append("Q_optype_N_EQ=").append(queryBean.getSourceType() * 10 + queryBean.getOperateType()).append(";");
        } else if (queryBean.getSourceType() != null) {
            filterParam.append("Q_optype_N_LT=").append(((queryBean.getSourceType() + 1) * 10)).append(";");
            filterParam.append("Q_optype_N_GE=").append(queryBean.getSourceType() * 10).append(";");
        }
        //成功的操作
        filterParam.append("Q_status_N_EQ=").append(HttpStatus.OK.value()).append(";");
        // The page index and row count pass straight through and become the page number and size
        // of a PageRequest in the service.
        Page<OperateLog> pageResult =
                logService.queryOperateLogByFilter(filterParam.toString(), sortParam, queryBean.getPageIndex(), queryBean.getRows());
        return BaseResponse.success("获取成功", pageResult);
    }

}
