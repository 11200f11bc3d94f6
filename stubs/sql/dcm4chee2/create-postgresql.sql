-- Stand-in for the dcm4chee 2.x archive schema (not to be had), postgresql: only the tables and columns the dcm4chee2
-- plugin reads.
CREATE TABLE patient (
    pk bigint PRIMARY KEY,
    pat_id varchar(255),
    pat_name varchar(255),
    pat_i_name varchar(255),
    pat_p_name varchar(255),
    pat_birthdate varchar(255),
    pat_sex varchar(255),
    created_time timestamp,
    updated_time timestamp
);
CREATE TABLE study (
    pk bigint PRIMARY KEY,
    patient_fk bigint,
    study_iuid varchar(255),
    study_id varchar(255),
    study_datetime timestamp,
    accession_no varchar(255),
    ref_physician varchar(255),
    ref_phys_i_name varchar(255),
    ref_phys_p_name varchar(255),
    study_desc varchar(255),
    mods_in_study varchar(255),
    created_time timestamp
);
CREATE TABLE series (
    pk bigint PRIMARY KEY,
    study_fk bigint,
    series_iuid varchar(255),
    series_no varchar(255),
    modality varchar(255),
    series_desc varchar(255),
    src_aet varchar(255)
);
CREATE TABLE instance (
    pk bigint PRIMARY KEY,
    series_fk bigint,
    sop_iuid varchar(255),
    sop_cuid varchar(255),
    inst_no varchar(255),
    inst_attrs bytea
);
CREATE TABLE files (
    pk bigint PRIMARY KEY,
    instance_fk bigint,
    filesystem_fk bigint,
    filepath varchar(255),
    file_tsuid varchar(255),
    file_md5 varchar(255),
    created_time timestamp
);
CREATE TABLE filesystem (
    pk bigint PRIMARY KEY,
    dirpath varchar(255)
);
