package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@Entity
@Table(name = "person_name")
public class PersonNameEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "family_name", insertable = false, updatable = false)
    private String familyName;
    @Column(name = "given_name", insertable = false, updatable = false)
    private String givenName;
    @Column(name = "middle_name", insertable = false, updatable = false)
    private String middleName;
    @Column(name = "name_prefix", insertable = false, updatable = false)
    private String namePrefix;
    @Column(name = "name_suffix", insertable = false, updatable = false)
    private String nameSuffix;
    /**
     * Ideographic group: the same five components, read from the i_ columns.
     */
    @Column(name = "i_family_name", insertable = false, updatable = false)
    private String familyNameI;
    @Column(name = "i_given_name", insertable = false, updatable = false)
    private String givenNameI;
    @Column(name = "i_middle_name", insertable = false, updatable = false)
    private String middleNameI;
    @Column(name = "i_name_prefix", insertable = false, updatable = false)
    private String namePrefixI;
    @Column(name = "i_name_suffix", insertable = false, updatable = false)
    private String nameSuffixI;
    /**
     * Phonetic group, read from the p_ columns.
     */
    @Column(name = "p_family_name", insertable = false, updatable = false)
    private String familyNameP;
    @Column(name = "p_given_name", insertable = false, updatable = false)
    private String givenNameP;
    @Column(name = "p_middle_name", insertable = false, updatable = false)
    private String middleNameP;
    @Column(name = "p_name_prefix", insertable = false, updatable = false)
    private String namePrefixP;
    @Column(name = "p_name_suffix", insertable = false, updatable = false)
    private String nameSuffixP;

    /**
     * The components keep the order family, given, middle, prefix, suffix in all three groups,
     * which is the DICOM PN component order. The groups are passed as alphabetic, ideographic,
     * phonetic, and the final true is where this differs from PersonName523Entity.getName.
     */
    public String getName(boolean dicomPN) {
        String alphabetic = combinePersonName(Arrays.asList(familyName, givenName, middleName, namePrefix, nameSuffix), dicomPN);
        String ideographic = combinePersonName(Arrays.asList(familyNameI, givenNameI, middleNameI, namePrefixI, nameSuffixI), dicomPN);
        String phonetic = combinePersonName(Arrays.asList(familyNameP, givenNameP, middleNameP, namePrefixP, nameSuffixP), dicomPN);

        return CommonUtil.combineNameItems(alphabetic, ideographic, phonetic, dicomPN, true);
    }

    /**
     * Each item is mapped through CommonUtil.getStringVal before joining.
     */
    private String combinePersonName(List<String> items, boolean dicomPN) {
        if (dicomPN) {
            // The five items always get four ^ separators whatever their values, so component
            // positions are kept; for example Doe, John, Q, Dr, Jr gives Doe^John^Q^Dr^Jr.
            return items.stream().map(CommonUtil::getStringVal).collect(Collectors.joining("^"));
        } else {
            // Joins with single spaces and trims only the two ends, so Doe, John, Q, Dr, Jr gives
            // Doe John Q Dr Jr, while an empty inner component would leave two adjacent spaces.
            return items.stream().map(CommonUtil::getStringVal).collect(Collectors.joining(" ")).trim();
        }
    }

    /**
     * A null key reads as -1, as in the other entities here.
     */
    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getFamilyNameI() {
        return familyNameI;
    }

    public void setFamilyNameI(String familyNameI) {
        this.familyNameI = familyNameI;
    }

    public String getGivenNameI() {
        return givenNameI;
    }

    public void setGivenNameI(String givenNameI) {
        this.givenNameI = givenNameI;
    }

    public String getMiddleNameI() {
        return middleNameI;
    }

    public void setMiddleNameI(String middleNameI) {
        this.middleNameI = middleNameI;
    }

    public String getNamePrefixI() {
        return namePrefixI;
    }

    public void setNamePrefixI(String namePrefixI) {
        this.namePrefixI = namePrefixI;
    }

    public String getNameSuffixI() {
        return nameSuffixI;
    }

    public void setNameSuffixI(String nameSuffixI) {
        this.nameSuffixI = nameSuffixI;
    }

    public String getFamilyNameP() {
        return familyNameP;
    }

    public void setFamilyNameP(String familyNameP) {
        this.familyNameP = familyNameP;
    }

    public String getGivenNameP() {
        return givenNameP;
    }

    public void setGivenNameP(String givenNameP) {
        this.givenNameP = givenNameP;
    }

    public String getMiddleNameP() {
        return middleNameP;
    }

    public void setMiddleNameP(String middleNameP) {
        this.middleNameP = middleNameP;
    }

    public String getNamePrefixP() {
        return namePrefixP;
    }

    public void setNamePrefixP(String namePrefixP) {
        this.namePrefixP = namePrefixP;
    }

    public String getNameSuffixP() {
        return nameSuffixP;
    }

    public void setNameSuffixP(String nameSuffixP) {
        this.nameSuffixP = nameSuffixP;
    }
}
