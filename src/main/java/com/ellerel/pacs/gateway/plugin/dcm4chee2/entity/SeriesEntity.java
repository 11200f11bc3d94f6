/*
 * Read-only JPA mapping of a series row: its UID, number, description, modality and source AE
 * title, linked to its study and its instances. FindStudiesQueryBuilder selects sourceAET as
 * sr.sourceAET and groups by it. Renaming that field therefore breaks the query string, and only
 * when the query runs.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.util.Collections;
import java.util.Set;

@Entity
@Table(name = "series")
public class SeriesEntity {
	
	@Id
	@Column(unique = true, name = "pk", insertable = false, updatable = false)
	private Integer pk;
	
	/**
	 * Read-only copy of the study_fk column, which the study association below also maps.
	 */
	@Column(name = "study_fk", insertable = false, updatable = false)
	private Integer studyFk;
	
	@Column(name = "src_aet", insertable = false, updatable = false)
	private String sourceAET;
	
	@Column(name = "modality", insertable = false, updatable = false)
	private String modality;
	
	@Column(name = "series_iuid", insertable = false, updatable = false)
	private String uid;
	
	@Column(name = "series_desc", insertable = false, updatable = false)
	private String description;
	
	@Column(name = "series_no", insertable = false, updatable = false)
	private String seriesNumber;
	
	/**
	 * Filled from InstanceEntity.series and sorted by instance number, with the largest pk first
	 * among equal numbers. The field is typed as a Set, so whether iteration keeps that order
	 * depends on the set the provider supplies. The default empty set throws
	 * UnsupportedOperationException on add.
	 */
	@OneToMany(mappedBy = "series")
	@OrderBy("instanceNumber asc, pk desc")
	private Set<InstanceEntity> instances = Collections.emptySet();
	
	@ManyToOne
	@JoinColumn(name = "study_fk")
	private StudyEntity study;

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public Integer getStudyFk() {
		return studyFk;
	}

	public void setStudyFk(Integer studyFk) {
		this.studyFk = studyFk;
	}

	public String getSourceAET() {
		return sourceAET;
	}

	public void setSourceAET(String sourceAET) {
		this.sourceAET = sourceAET;
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public void setSeriesNumber(String seriesNumber) {
		this.seriesNumber = seriesNumber;
	}

	public Set<InstanceEntity> getInstances() {
		return instances;
	}

	public void setInstances(Set<InstanceEntity> instances) {
		this.instances = instances;
	}

	public StudyEntity getStudy() {
		return study;
	}

	public void setStudy(StudyEntity study) {
		this.study = study;
	}
}
