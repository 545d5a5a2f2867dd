/*
 * Serves the /datasource endpoints for listing, saving, deleting and validating data sources,
 * passing each request to IDataSourceService and wrapping the outcome in a BaseResponse. Every
 * handler catches any exception, logs it and returns a failure carrying the exception message.
 * Saving links two services: the data source is stored first, then a default data service may be
 * registered for it, and the stored record is removed again if that registration throws.
 */
package org.lanvitia.manager.datasource.datasource.mvc.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.aop.OpLog;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceQueryBean;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceSaveBean;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.datasource.datasource.mvc.service.IDataSourceService;
import org.lanvitia.manager.log.mvc.bean.OpTypeEnum;
import org.lanvitia.manager.service.data.mvc.service.IDataServiceService;

@RestController
@RequestMapping("/datasource")
public class DataSourceAction {

	@Autowired
	private IDataSourceService dataSourceService;
	@Autowired
	private IDataServiceService dataServiceService;

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@PostAndGetMapping("/list.do")
	public BaseResponse list(DataSourceQueryBean filter) {
		try {
			Page<TbDatasourceEntity> list = dataSourceService.list(filter);
			for(TbDatasourceEntity datasource : list.getContent()) {
				// Each entity on the page has its stored connection JSON rewritten with the
				// "password" key set to an empty string, so this response does not expose that
				// value; all other keys are kept.
				JSONObject json = JSON.parseObject(datasource.getConnectionContent());
				json.put("password", "");
				datasource.setConnectionContent(json.toJSONString());
			}
			return BaseResponse.success("获取成功", list);
		} catch (Exception e) {
			logger.error("获取数据源列表错误：", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	@PostAndGetMapping("/save.do")
	@OpLog(name = "数据源", detail = "{0}数据源：{1} ", opType = OpTypeEnum.DATASOURCE_ADD)
	public BaseResponse save(DataSourceSaveBean saveBean) {
		try {
			TbDatasourceEntity datasource = new TbDatasourceEntity();
			// Properties with matching names are copied from the request bean. The owner is then
			// set from the logged-in user, overwriting any userid that was copied.
			BeanUtils.copyProperties(saveBean, datasource);

			String userid = LoginUtils.getLoginUser().getId();
			datasource.setUserid(userid);

			// The returned entity is used below because its id is needed to register the service
			// and to roll back.
			TbDatasourceEntity entity = dataSourceService.save(datasource, saveBean.getChangeUserAndPwd());
			try {
				if (saveBean.getRegisterDataService()) {
					// 注册默认服务
					dataServiceService.registerDefault(saveBean.getDataServiceName(), entity.getId(),
							saveBean.getDataServiceGroupId());
				}
			} catch (Exception ex) {
				// This compensating delete keeps a data source from staying saved when its
				// requested default service could not be registered. The rethrow lets the outer
				// catch report the failure.
				dataSourceService.delete(entity.getId());
				throw ex;
			}

			return BaseResponse.success("保存成功", entity);
		} catch (Exception e) {
			logger.error("保存数据源错误：", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	@PostAndGetMapping("/delete.do")
	@OpLog(name = "数据源", detail = "删除数据源：{0} ", opType = OpTypeEnum.DATASOURCE_DEL)
	public BaseResponse delete(String ids) {
		try {
			// The raw ids string goes to the service unchanged, so the service decides how it is
			// split.
			dataSourceService.delete(ids);
			return BaseResponse.success("删除成功");
		} catch (Exception e) {
			logger.error("删除数据源错误：", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	@PostAndGetMapping("/validate.do")
	public BaseResponse validate(String json,Integer type) {
		try {
			dataSourceService.validate(json,type);
			return BaseResponse.success("验证成功");
		} catch (Exception ex) {
			logger.error("验证数据库失败：", ex);
			// Unlike the other handlers, the failure message gets a fixed prefix ahead of the
			// exception text.
			return BaseResponse.failure("数据源不可用：" + ex.getMessage());
		}
	}
}
