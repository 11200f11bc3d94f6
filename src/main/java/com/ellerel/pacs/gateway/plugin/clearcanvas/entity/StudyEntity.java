package com.ellerel.pacs.gateway.plugin.clearcanvas.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * ImageServer table Study: A study, with its storage. Read only, through the image query.
 */
@Entity
@Table(name = "Study")
public class StudyEntity
{
  @Id
  @Column(name = "GUID", insertable = false, updatable = false)
  private String guid;

  /**
   * The field is named studyUID but maps to the StudyInstanceUid column; HQL must use the field
   * name, not the column.
   */
  @Column(name = "StudyInstanceUid", insertable = false, updatable = false)
  private String studyUID;

  @Column(name = "StudyStorageGUID", insertable = false, updatable = false)
  private String studyStorageGUID;
}
