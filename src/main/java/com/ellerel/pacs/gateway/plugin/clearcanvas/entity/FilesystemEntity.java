package com.ellerel.pacs.gateway.plugin.clearcanvas.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * ImageServer table Filesystem: A filesystem of the ImageServer and its path. Read only, through the image query.
 */
@Entity
@Table(name = "Filesystem")
public class FilesystemEntity
{
  /**
   * Read-only mapping: no column is inserted or updated by Hibernate, so the fields are filled
   * only by queries.
   */
  @Id
  @Column(name = "GUID", insertable = false, updatable = false)
  private String guid;

  @Column(name = "FilesystemPath", insertable = false, updatable = false)
  private String filesystemPath;
}
