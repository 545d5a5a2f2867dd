/*
 * Contract for the task queue. It pages through the task view and controls tasks by id (pause,
 * start, stop, retry, delete, reorder), and its add methods for cut, area, update and rollback
 * jobs each return a String. The update and rollback adders take the changed areas as WKT, a flat
 * list for data services and a map of lists for map services, with a timestamp, and the rollback
 * adders also take nextTime. initTask takes no arguments.
 */
package org.lanvitia.manager.service.task.mvc.service;

import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.task.exception.TaskIsRunningException;
import com.northpool.service.manager.task.exception.TaskNotFoundException;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.service.task.mvc.bean.TaskQueryBean;
import org.lanvitia.manager.service.task.mvc.dto.VTbCutTaskGroupEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbDataTimelineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;
import org.lanvitia.manager.service.vector.mvc.bean.CutConfig;

/**
 * 切片、更新与回滚任务
 */
public interface ITaskService {
	public Page<VTbCutTaskGroupEntity> getTaskList(TaskQueryBean filter);

	public void initTask();

	public String getTaskLog(String taskId);

	public boolean getTaskStatus(String taskId);

	/**
	 * Only deleteTask declares BusinessException; deleteTaskByServiceIds declares none.
	 */
	public void deleteTask(String taskIds) throws BusinessException;

	public void deleteTaskByServiceIds(String serviceIds);

	public boolean isTaskExist(String serviceId);

	public void pauseTask(String taskId);

	public void startTask(String taskId);

	public void stopTask(String taskId);

	public void reTryTask(String taskId);

	public String addCutTask(IVectorService vectorService, String id, String name, CutConfig cutConfig, Integer serviceType) throws Exception;

	/**
	 * Declares TaskNotFoundException and TaskIsRunningException, so a missing or running task is
	 * reported by exception; type selects the move.
	 */
	public void sortTask(String taskId, Integer type) throws TaskNotFoundException, TaskIsRunningException;

	public String addUpdateDataTask(TbDataTimelineEntity timelineEntity, IVectorService service, String serverName, List<String> wktList, Long timeStamp);

	public String addUpdateVectorTask(TbVectorTimelineEntity timelineEntity, IVectorService service, String serverName, Map<String, List<String>> wktMap, Long timeStamp);

	public String addUpdateDataRollBackTask(IVectorService service, String serverName, List<String> wktList, Long timeStamp, Long nextTime);

	public String addUpdateVectorRollBackTask(IVectorService service, String serverName, Map<String, List<String>> wktMap, Long timeStamp, Long nextTime);

	public String addAreaTask(IVectorService service, String serviceName, CutConfig cutConfig, Integer serviceType) throws Exception;
}
