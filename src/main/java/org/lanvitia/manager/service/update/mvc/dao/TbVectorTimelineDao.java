/*
 * Spring Data repository for per-service vector timeline nodes. It finds the nodes next to a given
 * time, the newest timestamp and the failed nodes of one service, and it writes node status with
 * start or end times. Callers pass in status values, except that status 4 is both what
 * findFailNodes selects and what failUpdateAndBackTask writes. It can also clear the tile flag for
 * a whole service.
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
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;

public interface TbVectorTimelineDao extends CrudRepository<TbVectorTimelineEntity, String>, JpaSpecificationExecutor<TbVectorTimelineEntity> {

    /**
     * Only strictly earlier nodes, newest first, so element 0 is the immediate predecessor; with
     * nodes at t1 < t2 and time t2, only the t1 node comes back.
     */
    @Query("select u from TbVectorTimelineEntity u where u.serviceId = ?1 and u.time < ?2 order by u.time desc")
    List<TbVectorTimelineEntity> findPreTimeNode(String serviceId, Date time);

    /**
     * Mirror of findPreTimeNode: only strictly later nodes, oldest first, so element 0 is the
     * immediate successor.
     */
    @Query("select u from TbVectorTimelineEntity u where u.serviceId = ?1 and u.time > ?2 order by u.time asc")
    List<TbVectorTimelineEntity> findNextTimeNode(String serviceId, Date time);

    /**
     * Unlike findFailTimeNode on the data timeline, this limits failed nodes to one service.
     */
    @Query("select u from TbVectorTimelineEntity u where  u.status = 4 and u.serviceId = ?1")
    public List<TbVectorTimelineEntity> findFailNodes(String serviceId);

    /**
     * Native SQL returning the newest f_time for the vector service, or null when the service has
     * no timeline rows.
     */
    @Query(value = "select f_time from tb_vector_timeline where f_service_id = ?1 order by f_time desc limit 1", nativeQuery = true)
    public Timestamp findLastTimeStamp(String vectorId);

    // 任务开始执行
    @Modifying
    @Transactional
    @Query("update TbVectorTimelineEntity set status = ?2, startTime = ?3 where id = ?1")
    public void start(String taskId, Integer status, Date startTime);

    /**
     * fail, finish, pause and cancel all run the same update, writing the caller's status and
     * endTime; only start writes startTime instead.
     */
    @Modifying
    @Transactional
    @Query("update TbVectorTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void fail(String id, Integer status, Date endTime);

    @Modifying
    @Transactional
    @Query("update TbVectorTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void finish(String id, Integer status, Date endTime);

    @Modifying
    @Transactional
    @Query("update TbVectorTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void pause(String id, Integer status, Date endTime);

    @Modifying
    @Transactional
    @Query("update TbVectorTimelineEntity set status = ?2, endTime = ?3 where id = ?1")
    public void cancel(String id, Integer status, Date endTime);

    @Modifying
    @Query("delete from TbVectorTimelineEntity where serviceId = ?1")
    void deleteByServiceId(String serviceId);

    /**
     * Bulk update setting status 4 on every node whose current status is in the array, across all
     * services.
     */
    @Modifying
    @Query("update TbVectorTimelineEntity set status = 4 where status in ?1")
    public void failUpdateAndBackTask(int[] status);

    /**
     * Sets hasTile to false on every node of the service at once, not on a single node.
     */
    @Modifying
    @Query("update TbVectorTimelineEntity set hasTile = false where serviceId = ?1")
    public void updateHasTile(String serviceId);

}
