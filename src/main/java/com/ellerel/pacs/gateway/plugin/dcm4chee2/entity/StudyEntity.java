/*
 * Read-only JPA mapping of a study row: its UID, date and time, description, accession number,
 * study ID and modalities, plus three referring physician name columns. Each study links to one
 * patient and to its series. FindStudiesQueryBuilder selects every field here except pk by name,
 * and reaches the patient as p and the series as sr. Renaming a field therefore breaks that query
 * only when it runs.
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

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Set;

@Entity
@Table(name = "study")
public class StudyEntity {

	/**
	 * Primitive int, unlike the Integer keys of the other entities, so an unloaded instance
	 * reports 0 rather than null.
	 */
	@Id
	@Column(unique = true, name = "pk", insertable = false, updatable = false)
	private int pk;

	@Column(name = "study_iuid", insertable = false, updatable = false)
	private String uid;

	/**
	 * All modalities are held in one string from mods_in_study, while each SeriesEntity holds its
	 * own single modality.
	 */
	@Column(name = "mods_in_study", insertable = false, updatable = false)
	private String modalities;

	@Column(name = "study_desc", insertable = false, updatable = false)
	private String description;

	/**
	 * FindStudiesQueryBuilder sorts its results on this field, latest first.
	 */
	@Column(name = "study_datetime", insertable = false, updatable = false)
	private LocalDateTime dateTime;

	@Column(name = "accession_no", insertable = false, updatable = false)
	private String accessionNumber;

	@Column(name = "created_time", insertable = false, updatable = false)
	private LocalDateTime createdTime;

	@Column(name = "study_id", insertable = false, updatable = false)
	private String studyId;

	/**
	 * The referring physician name is spread over three columns: ref_physician, plus the forms in
	 * ref_phys_i_name and ref_phys_p_name. The study search selects all three.
	 */
	@Column(name = "ref_physician", insertable = false, updatable = false)
	private String referringPhysician;

	@Column(name = "ref_phys_i_name", insertable = false, updatable = false)
	private String ideographicReferringPhysician;

	@Column(name = "ref_phys_p_name", insertable = false, updatable = false)
	private String phoneticReferringPhysician;

	/**
	 * Joined through patient_fk; the study search reads patient columns through this association.
	 */
	@ManyToOne
	@JoinColumn(name = "patient_fk")
	private PatientEntity patient;

	/**
	 * Filled from SeriesEntity.study and ordered by series number; as with any Set, iteration
	 * order depends on the set the provider supplies. The default empty set throws
	 * UnsupportedOperationException on add. The search query's inner join on this association
	 * drops studies with no series.
	 */
	@OneToMany(mappedBy = "study")
	@OrderBy("seriesNumber ASC")
	private Set<SeriesEntity> series = Collections.emptySet();

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getModalities() {
		return modalities;
	}

	public void setModalities(String modalities) {
		this.modalities = modalities;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LocalDateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(LocalDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public LocalDateTime getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(LocalDateTime createdTime) {
		this.createdTime = createdTime;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public String getReferringPhysician() {
		return referringPhysician;
	}

	public void setReferringPhysician(String referringPhysician) {
		this.referringPhysician = referringPhysician;
	}

	public String getIdeographicReferringPhysician() {
		return ideographicReferringPhysician;
	}

	public void setIdeographicReferringPhysician(String ideographicReferringPhysician) {
		this.ideographicReferringPhysician = ideographicReferringPhysician;
	}

	public String getPhoneticReferringPhysician() {
		return phoneticReferringPhysician;
	}

	public void setPhoneticReferringPhysician(String phoneticReferringPhysician) {
		this.phoneticReferringPhysician = phoneticReferringPhysician;
	}

	public PatientEntity getPatient() {
		return patient;
	}

	public void setPatient(PatientEntity patient) {
		this.patient = patient;
	}

	public Set<SeriesEntity> getSeries() {
		return series;
	}

	public void setSeries(Set<SeriesEntity> series) {
		this.series = series;
	}

}
