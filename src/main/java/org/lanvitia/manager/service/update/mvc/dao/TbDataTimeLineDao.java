/*
 * Spring Data repository for per-service data timeline nodes. It finds the nodes next to a given
 * time, the newest timestamp and failed nodes, and it writes a node's status along with its start
 * or end time. Callers pass in the status values, except that status 4 is both what
 * findFailTimeNode selects and what failUpdateAndBackTask writes.
 */
package org.lanvitia.manager.service.update.mvc.dao;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.service.update.mvc.dto.TbDataTimelineEntity;

public interface TbDataTimeLineDao extends CrudRepository<TbDataTimelineEntity, String>, JpaSpecificationExecutor<TbDataTimelineEntity> {

    /**
     * Only strictly earlier nodes, newest first, so element 0 is the immediate predecessor; with
     * nodes at t1 < t2 and time t2, only the t1 node comes back, because equal times are excluded.
     */
    @Query("select u from TbDataTimelineEntity u where u.serviceId = ?1 and u.time < ?2 order by u.time desc")
    public List<TbDataTimelineEntity> findPreTimeNode(String serviceId, Date time);

    /**
     * Mirror of findPreTimeNode: only strictly later nodes, oldest first, so element 0 is the
     * immediate successor.
     */
    @Query("select u from TbDataTimelineEntity u where u.serviceId = ?1 and u.time > ?2 order by u.time asc")
    public List<TbDataTimelineEntity> findNextTimeNode(String serviceId, Date time);

    @Query("select u from TbDataTimelineEntity u where u.status = 4")
    public List<TbDataTimelineEntity> findFailTimeNode();

    /**
     * Native SQL against the table and column names, returning the newest f_time for the service,
     * or null when the service has no timeline rows.
     */
    @Query(value = "select f_time from tb_data_timeline where f_service_id = ?1 order by f_time desc limit 1", nativeQuery = true)
    public Timestamp findLastTimeStamp(String dataId);

    // 任务开始执行
    @Modifying
    @Transactional
    @Query("update TbDataTimelineEntity set status = ?2, startTime = ?3 where id = ?1")
    public void start(String taskId, Integer status, Date startTime);

    /**
     * fail, finish, pause and cancel all run the same update, writing the caller's status and
     * endTime; only start writes startTime instead.
     */
    @Modifying
    @Transactional
    @Query("update TbDataTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void fail(String id, Integer status, Date endTime);

    @Modifying
    @Transactional
    @Query("update TbDataTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void finish(String id, Integer status, Date endTime);

    @Modifying
    @Transactional
    @Query("update TbDataTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void pause(String id, Integer status, Date endTime);

    @Modifying
    @Transactional
    @Query("update TbDataTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void cancel(String id, Integer status, Date endTime);

    @Modifying
    @Query("delete from TbDataTimelineEntity where serviceId = ?1")
    void deleteByServiceId(String serviceId);


    /**
     * Bulk update setting status 4, the value findFailTimeNode selects, on every node whose
     * current status is in the array.
     */
    @Modifying
    @Query("update TbDataTimelineEntity set status = 4 where status in ?1")
    public void failUpdateAndBackTask(int[] status);
}
