/*
 * Read-only JPA mapping of the filesystem table, holding each filesystem's key and directory path;
 * FileEntity reaches it through filesystem_fk.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "filesystem")
public class FileSystemEntity {

	@Id
	@Column(unique = true, name = "pk", insertable = false, updatable = false)
	private Integer pk;

	@Column(name = "dirpath", insertable = false, updatable = false)
	private String dirPath;

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

}
