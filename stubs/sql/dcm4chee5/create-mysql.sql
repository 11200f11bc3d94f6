-- Stand-in for the dcm4chee-arc-light archive schema (not to be had), mysql: only the tables and columns the
-- dcm4chee5 plugin reads, in their shape before 5.23 (pacsVersion 5.7). update-5.23.sql and then update-5.31.sql
-- bring it to the later generations, as the archive's own update scripts do.
CREATE TABLE dicomattrs (
    pk bigint PRIMARY KEY,
    attrs longblob
);
CREATE TABLE person_name (
    pk bigint PRIMARY KEY,
    family_name varchar(255),
    given_name varchar(255),
    middle_name varchar(255),
    name_prefix varchar(255),
    name_suffix varchar(255),
    i_family_name varchar(255),
    i_given_name varchar(255),
    i_middle_name varchar(255),
    i_name_prefix varchar(255),
    i_name_suffix varchar(255),
    p_family_name varchar(255),
    p_given_name varchar(255),
    p_middle_name varchar(255),
    p_name_prefix varchar(255),
    p_name_suffix varchar(255)
);
CREATE TABLE patient_id (
    pk bigint PRIMARY KEY,
    pat_id varchar(255)
);
CREATE TABLE patient (
    pk bigint PRIMARY KEY,
    pat_birthdate varchar(255),
    pat_sex varchar(255),
    pat_name_fk bigint,
    dicomattrs_fk bigint,
    patient_id_fk bigint
);
CREATE TABLE study (
    pk bigint PRIMARY KEY,
    study_iuid varchar(255),
    study_id varchar(255),
    study_desc varchar(255),
    study_date varchar(255),
    study_time varchar(255),
    accession_no varchar(255),
    created_time datetime,
    patient_fk bigint,
    ref_phys_name_fk bigint
);
CREATE TABLE series (
    pk bigint PRIMARY KEY,
    study_fk bigint,
    modality varchar(255),
    series_iuid varchar(255),
    series_desc varchar(255),
    series_no integer,
    src_aet varchar(255)
);
CREATE TABLE instance (
    pk bigint PRIMARY KEY,
    sop_cuid varchar(255),
    sop_iuid varchar(255),
    inst_no integer,
    series_fk bigint,
    num_frames integer
);
CREATE TABLE location (
    pk bigint PRIMARY KEY,
    storage_id varchar(255),
    storage_path varchar(255),
    tsuid varchar(255),
    object_type integer,
    instance_fk bigint
);
