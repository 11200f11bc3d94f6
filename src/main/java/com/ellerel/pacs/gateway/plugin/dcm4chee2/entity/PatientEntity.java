/*
 * Maps the dcm4chee2 patient table as a read-only JPA entity. Every column is declared
 * insertable=false and updatable=false, so Hibernate never writes these fields, and the class
 * exposes only getters.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

@Entity
@Table(name = "patient")
public class PatientEntity {

	/**
	 * pk is the primary key and has no getter, so only JPA uses it, for identity.
	 */
	@Id
	@Column(unique = true, name = "pk", insertable = false, updatable = false)
	private int pk;

	@Column(name = "pat_id", insertable = false, updatable = false)
	private String id;

	@Column(name = "pat_name", insertable = false, updatable = false)
	private String name;

	/**
	 * The ideographic and phonetic forms of the patient name each come from their own column,
	 * apart from pat_name.
	 */
	@Column(name = "pat_i_name", insertable = false, updatable = false)
	private String ideographicName;

	@Column(name = "pat_p_name", insertable = false, updatable = false)
	private String phoneticName;

	/**
	 * The birth date is kept as the column's text and is not parsed into a date type.
	 */
	@Column(name = "pat_birthdate", insertable = false, updatable = false)
	private String birthdate;

	@Column(name = "pat_sex", insertable = false, updatable = false)
	private String sex;

	/**
	 * The creation and update times map to LocalDateTime, which carries no time zone.
	 */
	@Column(name = "created_time", insertable = false, updatable = false)
	private LocalDateTime createTime;

	@Column(name = "updated_time", insertable = false, updatable = false)
	private LocalDateTime updateTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIdeographicName() {
		return ideographicName;
	}

	public String getPhoneticName() {
		return phoneticName;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public String getSex() {
		return sex;
	}

	public LocalDateTime getCreateTime() {
		return createTime;
	}

	public LocalDateTime getUpdateTime() {
		return updateTime;
	}
}
