package com.ellerel.pacs.gateway.plugin.clearcanvas.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * ImageServer table StudyStorage: Where a study is stored: its server partition. Read only, through the image query.
 */
@Entity
@Table(name = "StudyStorage")
public class StudyStorageEntity
{
  /**
   * Read-only mapping: no column is ever inserted or updated, so the fields are filled only by
   * queries.
   */
  @Id
  @Column(name = "GUID", insertable = false, updatable = false)
  private String guid;

  @Column(name = "ServerPartitionGUID", insertable = false, updatable = false)
  private String serverPartitionGUID;
}
