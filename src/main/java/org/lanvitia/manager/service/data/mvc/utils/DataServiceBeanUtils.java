/*
 * Maps a stored TbDataServiceEntity onto the platform DataServiceBean. It turns the stored grid
 * unit code into a platform grid unit and parses the stored info JSON into advanced options.
 */
package org.lanvitia.manager.service.data.mvc.utils;

import com.alibaba.fastjson.JSON;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.DataServiceBean;
import com.northpool.spatial.grid.Constants;

import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;

public class DataServiceBeanUtils {

  public static TbDataServiceEntity convert(DataServiceBean dbSource) {
    return null;
  }

  public static DataServiceBean convert(TbDataServiceEntity entity) {
    DataServiceBean bean = new DataServiceBean(entity.getId(), entity.getGeometryField(),
      entity.getDataSourceId(), entity.getTableName(), false, entity.getFields(), null);
    bean.setName(entity.getName());
    bean.setId(entity.getId());
    // Only the DEGREE code selects degrees and any other code falls back to meters; the grid unit
    // must be non-null.
    if (entity.getGridUnit().equals(TbDataServiceEntity.GridUnitEnum.DEGREE.getCode())) {
      bean.setGridUnit(Constants.GRID_UNIT.degree);
    } else {
      bean.setGridUnit(Constants.GRID_UNIT.meter);
    }
    bean.setAdvancedOptions(JSON.parseObject(entity.getInfo(), DataServiceAdvancedOptions.class));
    return bean;
  }
}
