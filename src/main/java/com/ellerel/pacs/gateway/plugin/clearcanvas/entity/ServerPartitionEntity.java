package com.ellerel.pacs.gateway.plugin.clearcanvas.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * ImageServer table ServerPartition: A server partition and its folder. Read only, through the image query.
 */
@Entity
@Table(name = "ServerPartition")
public class ServerPartitionEntity
{
  /**
   * Read-only mapping: insertable and updatable are false on every column, so Hibernate only ever
   * reads rows.
   */
  @Id
  @Column(name = "GUID", insertable = false, updatable = false)
  private String guid;

  @Column(name = "PartitionFolder", insertable = false, updatable = false)
  private String partitionFolder;
}
