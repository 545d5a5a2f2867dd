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
