-- Stand-in for a Conquest DICOM server's database (not to be had), for PostgreSQL and MariaDB: only the tables and
-- columns the conquest plugin reads, with Conquest's 10-character column names; Conquest keeps every value as text.
CREATE TABLE DICOMPatients (
    PatientID varchar(64) PRIMARY KEY,
    PatientNam varchar(64)
);
CREATE TABLE DICOMStudies (
    StudyInsta varchar(64) PRIMARY KEY,
    StudyID varchar(16),
    PatientID varchar(64),
    StudyDate varchar(8),
    StudyTime varchar(16),
    StudyDescr varchar(64),
    AccessionN varchar(16),
    ReferPhysi varchar(64)
);
CREATE TABLE DICOMSeries (
    SeriesInst varchar(64) PRIMARY KEY,
    StudyInsta varchar(64),
    SeriesNumb varchar(12),
    SeriesDesc varchar(64),
    Modality varchar(16)
);
CREATE TABLE DICOMImages (
    SOPInstanc varchar(64) PRIMARY KEY,
    SeriesInst varchar(64),
    SOPClassUI varchar(64),
    ImageNumbe varchar(12),
    NumberOfFr varchar(12),
    BitsStored varchar(12),
    ObjectFile varchar(255),
    DeviceName varchar(32)
);
