/*
 * Maps a person_name row that stores each name group as one whole string, and builds a combined
 * name from it. getName passes the alphabetic, ideographic and phonetic strings, in that order,
 * with the caller's dicomPN flag to CommonUtil.combineNameItems.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "person_name")
public class PersonName523Entity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "alphabetic_name", insertable = false, updatable = false)
    private String alphabeticName;
    @Column(name = "ideographic_name", insertable = false, updatable = false)
    private String ideographicName;
    @Column(name = "phonetic_name", insertable = false, updatable = false)
    private String phoneticName;

    /**
     * The stored group strings go through unchanged, with no joining of components here. The final
     * argument is false, where PersonNameEntity passes true after building each group from five
     * separate columns.
     */
    public String getName(boolean dicomPN) {
        return CommonUtil.combineNameItems(alphabeticName, ideographicName, phoneticName, dicomPN, false);
    }

    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getAlphabeticName() {
        return alphabeticName;
    }

    public void setAlphabeticName(String alphabeticName) {
        this.alphabeticName = alphabeticName;
    }

    public String getIdeographicName() {
        return ideographicName;
    }

    public void setIdeographicName(String ideographicName) {
        this.ideographicName = ideographicName;
    }

    public String getPhoneticName() {
        return phoneticName;
    }

    public void setPhoneticName(String phoneticName) {
        this.phoneticName = phoneticName;
    }

}
