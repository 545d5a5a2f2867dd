CREATE TABLE IF NOT EXISTS tb_user (
    f_id varchar(64) PRIMARY KEY,
    f_username varchar(255) NOT NULL UNIQUE,
    f_password varchar(255),
    f_role varchar(64)
);

CREATE TABLE IF NOT EXISTS tb_operate_log (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_detail text,
    f_optype integer,
    f_method varchar(512),
    f_param text,
    f_ip varchar(64),
    f_user_id varchar(64),
    f_status integer,
    f_start_time timestamp,
    f_end_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_datasource (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_type integer,
    f_connection_content jsonb,
    f_description text,
    f_status integer,
    f_error text,
    f_userid varchar(64),
    f_source integer,
    f_source_app varchar(255),
    f_create_time timestamp,
    f_update_time timestamp
);

-- data update timeline (TbDataTimelineEntity, SimpleDataTimeLineEntity)
CREATE TABLE IF NOT EXISTS tb_data_timeline (
    f_id varchar(64) PRIMARY KEY,
    f_create_time timestamp,
    f_xml text,
    f_status integer,
    f_start_time timestamp,
    f_end_time timestamp,
    f_time timestamp,
    f_taskid varchar(64),
    f_taskname varchar(255),
    f_wkt jsonb,
    f_cut_config varchar(255),
    f_service_id varchar(64),
    f_update_last_time timestamp
);

-- map service update timeline (TbVectorTimelineEntity, SimpleVectorTimeLineEntity)
CREATE TABLE IF NOT EXISTS tb_vector_timeline (
    f_id varchar(64) PRIMARY KEY,
    f_create_time timestamp,
    f_xml text,
    f_status integer,
    f_start_time timestamp,
    f_end_time timestamp,
    f_time timestamp,
    f_taskid varchar(64),
    f_taskname varchar(255),
    f_wkt jsonb,
    f_cut_config varchar(255),
    f_service_id varchar(64),
    f_update_info jsonb,
    f_update_data_service_time jsonb,
    f_has_tile boolean
);

-- update records found by the update check (TbAutoUpdateEntity); the id is
-- <data source id>-<schema.table>-<epoch millis>-<md5 of wkt>, longer than 64
CREATE TABLE IF NOT EXISTS tb_auto_update (
    f_id varchar(255) PRIMARY KEY,
    f_layer varchar(255),
    f_wkt text,
    f_time timestamp,
    f_data_service_id varchar(64),
    f_vector_service_id text,
    f_data_service_name varchar(255)
);

-- update plans (TbUpdatePlanEntity); f_name holds the service id
CREATE TABLE IF NOT EXISTS tb_update_plan (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(256) NOT NULL,
    f_status integer,
    f_create_time timestamp,
    f_cron_trigger varchar(255),
    f_type integer,
    f_res_type integer,
    f_xml text,
    f_time timestamp,
    f_source_type integer
);


CREATE TABLE IF NOT EXISTS tb_data_service (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_data_source_id varchar(64),
    f_table_name varchar(255),
    f_geometry_field varchar(255),
    f_geometry_type varchar(64),
    f_srid integer,
    f_fields varchar(255)[],
    f_info jsonb,
    f_group_id varchar(64),
    f_grid_id varchar(64),
    f_grid_unit integer,
    f_status integer,
    f_create_time timestamp,
    f_userid varchar(64),
    f_source_app varchar(255),
    f_task_id varchar(64),
    f_has_update boolean,
    f_last_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_data_service_group (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_service_ability (
    f_id varchar(64) PRIMARY KEY,
    f_service_id varchar(64),
    f_name varchar(255),
    f_task_id varchar(64),
    f_create_time timestamp,
    f_is_delete boolean
);

CREATE TABLE IF NOT EXISTS tb_service_grid (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_xml text,
    f_create_time timestamp,
    f_is_delete integer,
    f_is_default integer
);

CREATE TABLE IF NOT EXISTS tb_vector_service (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_grid_id varchar(64),
    f_gridunit varchar(32),
    f_version varchar(64),
    f_description text,
    f_defaultstyle varchar(255),
    f_info jsonb,
    f_status integer,
    f_haslabel boolean,
    f_createtime timestamp,
    f_alias varchar(255),
    f_srid integer,
    f_data_service_ids varchar(255)[],
    f_layer_tree jsonb,
    f_building_xml text,
    f_userid varchar(64),
    f_render_info jsonb,
    f_task_id varchar(64),
    f_update_data_service_time jsonb,
    f_has_update boolean,
    f_source_app varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cut_task_group (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_service_id varchar(64),
    f_service_type integer,
    f_type integer,
    f_status integer,
    f_config jsonb,
    f_log text,
    f_sort integer,
    f_start_time timestamp,
    f_end_time timestamp,
    f_is_delete integer
);

CREATE TABLE IF NOT EXISTS tb_font_family (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_userid varchar(64),
    f_create_time timestamp,
    f_is_delete integer,
    f_is_default integer,
    f_foreend_uncommon boolean,
    f_backend_uncommon boolean
);

CREATE TABLE IF NOT EXISTS tb_font (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_type varchar(64),
    f_content bytea,
    f_create_time timestamp,
    f_status integer,
    f_family_id varchar(64),
    f_font_style varchar(64),
    f_font_weight varchar(64),
    f_is_delete integer
);

-- data service with the status and config of its cut task
CREATE OR REPLACE VIEW v_tb_data_service AS
SELECT d.f_id, d.f_name, d.f_data_source_id, d.f_table_name, d.f_geometry_field, d.f_geometry_type,
       d.f_srid, d.f_fields, d.f_info, d.f_group_id, d.f_grid_id, d.f_grid_unit, d.f_status,
       d.f_create_time, d.f_userid, d.f_source_app, d.f_task_id, d.f_has_update, d.f_last_time,
       t.f_status AS f_task_status, t.f_config AS f_cut_config
FROM tb_data_service d
LEFT JOIN tb_cut_task_group t ON t.f_id = d.f_task_id;

-- service ability with the status of its build task
CREATE OR REPLACE VIEW v_tb_service_ability AS
SELECT a.f_id, a.f_service_id, a.f_name, a.f_task_id, a.f_create_time, a.f_is_delete,
       t.f_status AS f_status
FROM tb_service_ability a
LEFT JOIN tb_cut_task_group t ON t.f_id = a.f_task_id;

-- vector service with its grid name and the status and config of its cut task
CREATE OR REPLACE VIEW v_tb_vector_service AS
SELECT v.f_id, v.f_name, v.f_grid_id, g.f_name AS f_grid_name, v.f_gridunit, v.f_version,
       v.f_description, v.f_defaultstyle, v.f_info, v.f_status, v.f_haslabel, v.f_createtime,
       v.f_alias, v.f_srid, v.f_data_service_ids, v.f_layer_tree, v.f_building_xml, v.f_userid,
       v.f_render_info, v.f_task_id, t.f_status AS f_task_status, t.f_config AS f_cut_config,
       v.f_update_data_service_time, v.f_has_update, v.f_source_app
FROM tb_vector_service v
LEFT JOIN tb_service_grid g ON g.f_id = v.f_grid_id
LEFT JOIN tb_cut_task_group t ON t.f_id = v.f_task_id;

-- task with the name of its service: the vector service name (engine id) and alias, or the data
-- service name for both
CREATE OR REPLACE VIEW v_tb_cut_task_group AS
SELECT t.f_id, t.f_name, t.f_service_id, t.f_service_type, t.f_type, t.f_status, t.f_config, t.f_log,
       t.f_sort, t.f_start_time, t.f_end_time, t.f_is_delete,
       COALESCE(v.f_name, d.f_name) AS f_service_name,
       COALESCE(v.f_alias, d.f_name) AS f_service_alias
FROM tb_cut_task_group t
LEFT JOIN tb_vector_service v ON v.f_id = t.f_service_id
LEFT JOIN tb_data_service d ON d.f_id = t.f_service_id;

-- map service timeline with its service and task (VTbVectorTimelineEntity); needs
-- tb_vector_service and tb_cut_task_group to exist first
CREATE OR REPLACE VIEW v_tb_vector_timeline AS
SELECT t.f_id,
       s.f_name AS f_service_name,
       s.f_defaultstyle,
       t.f_create_time,
       t.f_xml,
       t.f_status,
       t.f_start_time,
       t.f_end_time,
       t.f_time,
       t.f_taskid,
       COALESCE(t.f_taskname, g.f_name) AS f_taskname,
       t.f_wkt,
       t.f_cut_config,
       t.f_service_id,
       s.f_grid_id,
       s.f_gridunit,
       COALESCE(s.f_srid, 0) AS f_srid,
       t.f_has_tile
FROM tb_vector_timeline t
LEFT JOIN tb_vector_service s ON s.f_id = t.f_service_id
LEFT JOIN tb_cut_task_group g ON g.f_id = t.f_taskid;

CREATE OR REPLACE VIEW v_tb_font AS
SELECT f.f_id, f.f_name, f.f_type, f.f_family_id, f.f_font_style, f.f_font_weight,
       fa.f_name AS f_family_name
FROM tb_font f
LEFT JOIN tb_font_family fa ON fa.f_id = f.f_family_id;

CREATE TABLE IF NOT EXISTS tb_texture_group (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_icon_type integer,
    f_is_default integer,
    f_source integer,
    f_userid varchar(64),
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_texture (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_content text,
    f_type varchar(64),
    f_userid varchar(64),
    f_create_time timestamp,
    f_index bigint,
    f_group_id varchar(64)
);

CREATE OR REPLACE VIEW v_texture_group AS
SELECT t.f_id, t.f_name, t.f_content, t.f_type, t.f_create_time, t.f_group_id,
       g.f_icon_type, g.f_is_default
FROM tb_texture t
JOIN tb_texture_group g ON g.f_id = t.f_group_id;

CREATE TABLE IF NOT EXISTS tb_style (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_style_id varchar(255),
    f_belong_service varchar(255),
    f_userid varchar(64),
    f_createtime timestamp,
    f_updatetime timestamp,
    f_center varchar(255),
    f_zoom integer,
    f_is_public integer,
    f_status integer,
    f_source integer,
    f_template_type integer,
    f_stylecontent bytea,
    f_thumb text,
    f_textures text
);

CREATE TABLE IF NOT EXISTS tb_style_template (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_stylecontent bytea,
    f_createtime timestamp
);
