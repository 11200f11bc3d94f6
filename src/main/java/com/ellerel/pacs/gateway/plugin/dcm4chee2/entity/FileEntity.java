/*
 * Read-only JPA mapping of a row in the files table, which records a stored file of an instance:
 * its path, transfer syntax UID, checksum and creation time. Every basic column is marked
 * insertable=false and updatable=false, so the provider leaves those columns out of insert and
 * update statements even when the setters change them. Each file row links to its instance and to
 * the filesystem it sits on.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

@Entity
@Table(name = "files")
public class FileEntity {

	@Id
	@Column(unique = true, name = "pk", insertable = false, updatable = false)
	private Integer pk;

	/**
	 * The directory of the referenced filesystem is held in FileSystemEntity.dirPath.
	 */
	@OneToOne
	@JoinColumn(name = "filesystem_fk")
	private FileSystemEntity fileSystem;

	/**
	 * This association and instanceFk below both map instance_fk. Mapping one column twice needs
	 * the extra mapping to be read-only, as instanceFk is. InstanceEntity.files is filled from
	 * this side through mappedBy.
	 */
	@ManyToOne
	@JoinColumn(name = "instance_fk")
	private InstanceEntity instance;

	@Column(name = "filepath", insertable = false, updatable = false)
	private String filePath;

	@Column(name = "file_tsuid", insertable = false, updatable = false)
	private String transferSyntaxUID;

	@Column(name = "file_md5", insertable = false, updatable = false)
	private String fileMd5;

	@Column(name = "created_time", insertable = false, updatable = false)
	private LocalDateTime createdDateTime;

	@Column(name = "instance_fk", insertable = false, updatable = false)
	private Integer instanceFk;

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public FileSystemEntity getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(FileSystemEntity fileSystem) {
		this.fileSystem = fileSystem;
	}

	public InstanceEntity getInstance() {
		return instance;
	}

	public void setInstance(InstanceEntity instance) {
		this.instance = instance;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	public void setTransferSyntaxUID(String transferSyntaxUID) {
		this.transferSyntaxUID = transferSyntaxUID;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public LocalDateTime getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(LocalDateTime createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public Integer getInstanceFk() {
		return instanceFk;
	}

	public void setInstanceFk(Integer instanceFk) {
		this.instanceFk = instanceFk;
	}
}
