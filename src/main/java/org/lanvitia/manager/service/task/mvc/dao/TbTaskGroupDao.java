/*
 * Spring Data repository over tb_cut_task_group that keeps tasks in a queue ordered by sort and
 * moves them through their status codes. Finders read the ends of the queue (max and min sort),
 * the nearest waiting, undeleted neighbours of a given sort, and the full waiting list. Updates
 * change sort, status, times and log, soft-delete by ids, and bulk-pause or bulk-fail tasks. The
 * @Modifying queries without @Transactional must run inside a caller's transaction, while start,
 * both finish methods and updateLog carry their own.
 */
package org.lanvitia.manager.service.task.mvc.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;

/**
 * 任务。查询中的数字为 TbCutTaskGroupEntity 的常量：状态 0 等待、1 执行中、3 暂停、4 失败、5 停止，
 * 类型 3-6 为更新与回滚，isDelete 1 为已删除。
 */
public interface TbTaskGroupDao extends CrudRepository<TbCutTaskGroupEntity, String>, JpaSpecificationExecutor<TbCutTaskGroupEntity> {

    /**
     * Has no isDelete filter, so soft-deleted tasks are returned as well.
     */
    @Query("select u from TbCutTaskGroupEntity u where u.serviceId in ?1")
    List<TbCutTaskGroupEntity> findByServiceIds(String[] serviceIds);

    /**
     * 返回给定id中已存在的id
     */
    @Query("select u.id from TbCutTaskGroupEntity u where u.id in ?1")
    List<String> existsByIds(List<String> ids);

    /**
     * Both this and findMinSort return null when the table is empty, because max and min over no
     * rows give null, and the Integer return type passes that through.
     */
    @Query("select max(u.sort) from TbCutTaskGroupEntity u")
    Integer findMaxSort();

    @Query("select min(u.sort) from TbCutTaskGroupEntity u")
    Integer findMinSort();

    /**
     * 队列中排在给定顺序之前的最近一个等待任务，键为 id、sort
     */
    @Query("select u.id as id, u.sort as sort from TbCutTaskGroupEntity u where u.status = 0 and u.isDelete <> 1"
            + " and u.sort < ?1 and u.sort = (select max(t.sort) from TbCutTaskGroupEntity t where t.status = 0"
            + " and t.isDelete <> 1 and t.sort < ?1)")
    Map<String, Object> findLastTask(Integer sort);

    /**
     * 队列中排在给定顺序之后的最近一个等待任务，键为 id、sort
     */
    @Query("select u.id as id, u.sort as sort from TbCutTaskGroupEntity u where u.status = 0 and u.isDelete <> 1"
            + " and u.sort > ?1 and u.sort = (select min(t.sort) from TbCutTaskGroupEntity t where t.status = 0"
            + " and t.isDelete <> 1 and t.sort > ?1)")
    Map<String, Object> findNextTask(Integer sort);

    /**
     * 等待中的任务，按队列顺序
     */
    @Query("select u from TbCutTaskGroupEntity u where u.status = 0 and u.isDelete <> 1 order by u.sort asc")
    List<TbCutTaskGroupEntity> findQueuingTasks();

    /**
     * Writes sort directly with no uniqueness check, so swapping two tasks, for example sort 5 and
     * 7, takes two calls that should share one transaction.
     */
    @Modifying
    @Query("update TbCutTaskGroupEntity set sort = ?2 where id = ?1")
    void updateSort(String id, Integer sort);

    @Modifying
    @Query("update TbCutTaskGroupEntity set status = ?2, endTime = ?3 where id = ?1")
    void updateStatus(String id, Integer status, Date endTime);

    // 任务开始执行（任务回调，不在调用方事务中）
    @Modifying
    @Transactional
    @Query("update TbCutTaskGroupEntity set status = ?2, startTime = ?3 where id = ?1")
    void start(String id, Integer status, Date startTime);

    /**
     * Leaves log as it is; the four-argument overload also overwrites it.
     */
    @Modifying
    @Transactional
    @Query("update TbCutTaskGroupEntity set status = ?2, endTime = ?3 where id = ?1")
    void finish(String id, Integer status, Date endTime);

    /**
     * Sets log in the same statement, replacing any earlier value rather than appending to it.
     */
    @Modifying
    @Transactional
    @Query("update TbCutTaskGroupEntity set status = ?2, endTime = ?3, log = ?4 where id = ?1")
    void finish(String id, Integer status, Date endTime, String log);

    /**
     * 记录任务的最新日志
     */
    @Modifying
    @Transactional
    @Query("update TbCutTaskGroupEntity set log = ?2 where id = ?1")
    void updateLog(String id, String log);

    /**
     * 标记删除
     */
    @Modifying
    @Query("update TbCutTaskGroupEntity set isDelete = 1 where id in ?1")
    void deleteByIds(String[] ids);

    /**
     * 已删除的任务中仍在等待、执行或暂停的置为停止
     */
    @Modifying
    @Query("update TbCutTaskGroupEntity set status = 5 where id in ?1 and status in (0, 1, 3)")
    void updateStatusByDeleteIds(String[] ids);

    /**
     * 状态在给定数组中的任务置为暂停
     */
    @Modifying
    @Query("update TbCutTaskGroupEntity set status = 3 where status in ?1")
    void pauseTaskByStatus(int[] status);

    /**
     * 状态在给定数组中的更新、回滚任务置为失败
     */
    @Modifying
    @Query("update TbCutTaskGroupEntity set status = 4 where status in ?1 and type in (3, 4, 5, 6)")
    void failUpdateAndBackTask(int[] status);
}
