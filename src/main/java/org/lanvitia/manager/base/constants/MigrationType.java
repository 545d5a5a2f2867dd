/*
 * Picks a migration kind from a source and a target datasource: only an ORACLE source with a
 * POSTGRESQL target maps to Oracle2Pg, and every other pair gives null.
 */
package org.lanvitia.manager.base.constants;

import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;

public enum  MigrationType {
    Pg2Kingbase,
    Oracle2Pg
    ;


    public static MigrationType getMigrationType(TbDatasourceEntity oldDs,TbDatasourceEntity newDs){
         if(oldDs.getType().equals(DataSourceType.ORACLE.getCode()) && newDs.getType().equals(DataSourceType.POSTGRESQL.getCode())){
             return MigrationType.Oracle2Pg;
         }else{
             return null;
         }


    }
}
