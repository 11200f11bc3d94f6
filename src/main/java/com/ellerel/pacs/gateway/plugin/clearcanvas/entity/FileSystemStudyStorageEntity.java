package com.ellerel.pacs.gateway.plugin.clearcanvas.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * ImageServer table FilesystemStudyStorage: The folder of a stored study on a filesystem. Read only, through the image query.
 */
@Entity
@Table(name = "FilesystemStudyStorage")
public class FileSystemStudyStorageEntity
{
  /**
   * Every column has insertable and updatable set to false, so Hibernate only reads this table and
   * never writes a row back.
   */
  @Id
  @Column(name = "GUID", insertable = false, updatable = false)
  private String guid;

  /**
   * These two keys tie a study storage row to the filesystem row that holds the study folder.
   */
  @Column(name = "StudyStorageGUID", insertable = false, updatable = false)
  private String studyStorageGUID;

  @Column(name = "FilesystemGUID", insertable = false, updatable = false)
  private String filesystemGUID;

  @Column(name = "StudyFolder", insertable = false, updatable = false)
  private String studyFolder;
}
