/*
 * Contract for tile-grid (pyramid) schemes: paged listing through PageResult, save and delete, a
 * default flag and a demo XML export. Lookups return either the stored TbServiceGrid or an
 * MsGridBean, and the latter can also be the default for a given GridUnitType.
 */
package org.lanvitia.manager.service.data.mvc.service;

import org.pumpkin.database.relation.database.bean.PageResult;
import org.lanvitia.manager.base.constants.GridUnitType;
import org.lanvitia.manager.service.data.mvc.bean.grid.MsGridBean;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceGrid;

/**
 * 金字塔（切片方案）
 */
public interface IServiceGridService {
	public PageResult<TbServiceGrid> getGridList(Integer pageIndex, Integer rows);

	public void setDefault(String id, Integer isDefault);

	public void deleteGrid(String ids);

	public void saveGrid(TbServiceGrid grid);

	public String exportDemoXml();

	public TbServiceGrid getGridById(String id);

	public MsGridBean getMsGridById(String gridId);

	public MsGridBean getDefaultGrid(GridUnitType gridUnit);
}
