/*
 * Spring Data repository for TbAutoUpdateEntity rows keyed by String id. It adds JPQL lookups by
 * id and by the vectorServiceId and dataServiceId each row links to.
 */
package org.lanvitia.manager.service.update.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;

public interface TbAutoUpdateDao extends CrudRepository<TbAutoUpdateEntity, String>, JpaSpecificationExecutor<TbAutoUpdateEntity> {

    @Query("select u from TbAutoUpdateEntity u where u.id in (?1)")
    List<TbAutoUpdateEntity> findAllByIds(String[] ids);

    @Query("select u.id from TbAutoUpdateEntity u")
    List<String> findAllId();

    @Query("select u.id from TbAutoUpdateEntity u where u.vectorServiceId is null")
    List<String> findAllVectorIdIsEmpty();

    /**
     * Substring match through like %?1%: vectorId "ab" also returns rows whose vectorServiceId is
     * "xaby", not only exact matches.
     */
    @Query("select u from TbAutoUpdateEntity u where u.vectorServiceId like %?1%")
    List<TbAutoUpdateEntity> findUpdateByVectorId(String vectorId);

    /**
     * Exact equality, unlike the like-based vector lookup; findUpdateByDataIds applies the same
     * test to a batch of ids through in.
     */
    @Query("select u from TbAutoUpdateEntity u where u.dataServiceId = ?1")
    List<TbAutoUpdateEntity> findUpdateByDataId(String id);

    @Query("select u from TbAutoUpdateEntity u where u.dataServiceId in (?1)")
    List<TbAutoUpdateEntity> findUpdateByDataIds(String[] dataIds);
}
