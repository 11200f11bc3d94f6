package com.ellerel.pacs.gateway.plugin.clearcanvas.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * ImageServer table Series: A series of a study. Read only, through the image query.
 */
@Entity
@Table(name = "Series")
public class SeriesEntity
{
  @Id
  @Column(name = "GUID", insertable = false, updatable = false)
  private String guid;

  @Column(name = "StudyGUID", insertable = false, updatable = false)
  private String studyGUID;

  /**
   * The field is named seriesUID but maps to the SeriesInstanceUid column; HQL must use the field
   * name, not the column.
   */
  @Column(name = "SeriesInstanceUid", insertable = false, updatable = false)
  private String seriesUID;
}
