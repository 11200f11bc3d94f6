-- Stand-in for a PacsOne server's database (not to be had), mysql: only the tables and columns the pacsone plugin
-- reads and writes. The S3 bucket table's real name is not known: amazons3bucket is the plugin's mapping.
CREATE TABLE patient (
    origid varchar(255) PRIMARY KEY,
    lastname varchar(255),
    firstname varchar(255),
    middlename varchar(255),
    prefix varchar(255),
    suffix varchar(255),
    ideographic varchar(255),
    phonetic varchar(255),
    birthdate date
);
CREATE TABLE study (
    uuid varchar(255) PRIMARY KEY,
    id varchar(255),
    studydate date,
    studytime varchar(255),
    description varchar(255),
    accessionnum varchar(255),
    sourceae varchar(255),
    received datetime,
    private smallint,
    referringphysician varchar(255),
    readingphysician varchar(255),
    patientid varchar(255),
    modality_list varchar(255)
);
CREATE TABLE series (
    uuid varchar(255) PRIMARY KEY,
    studyuid varchar(255),
    modality varchar(255),
    description varchar(255),
    seriesnumber integer
);
CREATE TABLE image (
    uuid varchar(255) PRIMARY KEY,
    sopclass varchar(255),
    xfersyntax varchar(255),
    numframes integer,
    seriesuid varchar(255),
    path varchar(255),
    instance integer
);
CREATE TABLE applentity (
    title varchar(255) PRIMARY KEY,
    longtermdir varchar(255)
);
CREATE TABLE config (
    longtermdir varchar(255)
);
CREATE TABLE dbjob (
    id int AUTO_INCREMENT PRIMARY KEY,
    username varchar(255),
    aetitle varchar(255),
    type varchar(255),
    priority smallint,
    class varchar(255),
    uuid varchar(255),
    submittime datetime,
    schedule smallint,
    status varchar(255),
    details varchar(255),
    retries smallint,
    retryinterval smallint
);
CREATE TABLE aeassigneduser (
    aetitle varchar(16),
    username varchar(16),
    assigned tinyint(1),
    PRIMARY KEY (aetitle, username)
);
CREATE TABLE amazons3bucket (
    name varchar(255) PRIMARY KEY,
    region varchar(255),
    accesskeyid varchar(255),
    secretaccesskey varchar(255)
);
