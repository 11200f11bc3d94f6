/*
 * Read-only JPA mapping of one instance row: its SOP class and instance UIDs, its instance number
 * and its stored attribute bytes. The row links up to its series and down to its stored files.
 * Basic columns carry insertable=false and updatable=false, and series_fk is mapped twice, once as
 * seriesFk and once through series.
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
import java.util.List;

@Entity
@Table(name = "instance")
public class InstanceEntity {

	@Id
	@Column(unique = true, name = "pk", insertable = false, updatable = false)
	private Integer pk;

	/**
	 * Kept as the raw bytes of inst_attrs; nothing in this class decodes them.
	 */
	@Column(name = "inst_attrs", insertable = false, updatable = false)
	private byte[] instanceAttributes;

	@Column(name = "sop_cuid", insertable = false, updatable = false)
	private String sopClassUID;

	@Column(name = "sop_iuid", insertable = false, updatable = false)
	private String sopInstanceUID;

	@Column(name = "inst_no", insertable = false, updatable = false)
	private String instanceNumber;

	@Column(name = "series_fk", insertable = false, updatable = false)
	private Integer seriesFk;

	/**
	 * Loaded from FileEntity.instance. Every file in this list has this instance's key as its
	 * instanceFk, so the order comes from pk alone, largest first. Until the provider loads the
	 * list, the field holds Collections.emptyList, which throws UnsupportedOperationException on
	 * add.
	 */
	@OneToMany(mappedBy = "instance")
	@OrderBy("pk desc, instanceFk desc")
	private List<FileEntity> files = Collections.emptyList();

	@ManyToOne
	@JoinColumn(name = "series_fk")
	private SeriesEntity series;

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getSopClassUID() {
		return sopClassUID;
	}

	public void setSopClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}

	public String getSopInstanceUID() {
		return sopInstanceUID;
	}

	public void setSopInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	public String getInstanceNumber() {
		return instanceNumber;
	}

	public void setInstanceNumber(String instanceNumber) {
		this.instanceNumber = instanceNumber;
	}

	public Integer getSeriesFk() {
		return seriesFk;
	}

	public void setSeriesFk(Integer seriesFk) {
		this.seriesFk = seriesFk;
	}

	public List<FileEntity> getFiles() {
		return files;
	}

	public void setFiles(List<FileEntity> files) {
		this.files = files;
	}

	public SeriesEntity getSeries() {
		return series;
	}

	public void setSeries(SeriesEntity series) {
		this.series = series;
	}

	public byte[] getInstanceAttributes() {
		return instanceAttributes;
	}

	public void setInstanceAttributes(byte[] instanceAttributes) {
		this.instanceAttributes = instanceAttributes;
	}
}
