-- Stand-in for the ClearCanvas ImageServer database (SQL Server in the field, not to be had here), loaded into
-- PostgreSQL: only the tables and columns the clearcanvas plugin's image query reads; GUIDs as text.
CREATE TABLE Filesystem (
    GUID varchar(36) PRIMARY KEY,
    FilesystemPath varchar(256)
);
CREATE TABLE ServerPartition (
    GUID varchar(36) PRIMARY KEY,
    PartitionFolder varchar(64)
);
CREATE TABLE StudyStorage (
    GUID varchar(36) PRIMARY KEY,
    ServerPartitionGUID varchar(36)
);
CREATE TABLE FilesystemStudyStorage (
    GUID varchar(36) PRIMARY KEY,
    StudyStorageGUID varchar(36),
    FilesystemGUID varchar(36),
    StudyFolder varchar(8)
);
CREATE TABLE Study (
    GUID varchar(36) PRIMARY KEY,
    StudyStorageGUID varchar(36),
    StudyInstanceUid varchar(64)
);
CREATE TABLE Series (
    GUID varchar(36) PRIMARY KEY,
    StudyGUID varchar(36),
    SeriesInstanceUid varchar(64)
);
