/*
 * Holds per-query flags that record which tables' columns a query selects (series, patient,
 * patient name, patient IDs, instance, location, referring physician, DICOM attributes), plus the
 * plugin configuration and two version checks. Subclasses such as FieldBuilder set these flags
 * while appending select columns, and callers read them back through the getters. clear() resets
 * only the flags, so the configuration and version checks carry over when a builder is reused for
 * the next query.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

/**
 * Base builder class for constructing SQL queries and managing query parameters.
 * This class provides common functionality for query building and maintains configuration details.
 *
 */
public class BaseBuilder {
    
    //query config
    private boolean needSeries;
    private boolean needPatient;
    private boolean needPatientName;
    private boolean needPatientID;
    private boolean needInstance;
    private boolean needLocation;
    private boolean needReferringPhysician;
    private boolean needDicomAttribute;

    protected PluginConfiguration cfg;
    
    /**
     * Computed once by comparing the configured PACS version against "5.23". FieldBuilder uses it
     * to choose between the three consolidated person-name columns and the fifteen per-component
     * columns.
     */
    protected final boolean pacsVersion23;
    protected final boolean pacsVersion31;
    
    /**
     * cfg must be non-null, because getPacsVersion() is called on it immediately.
     */
    public BaseBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
        this.pacsVersion23 = CommonUtil.v2HigherEqualThenV1("5.23", cfg.getPacsVersion());
        this.pacsVersion31 = CommonUtil.v2HigherEqualThenV1("5.31", cfg.getPacsVersion());
    }
    
    /**
     * Clears all query configuration flags, resetting them to false.
     */
    public void clear() {
        // FieldBuilder's override also resets its column index, select list and field map before
        // delegating here.
        this.needSeries = false;
        this.needPatient = false;
        this.needPatientName = false;
        this.needPatientID = false;
        this.needInstance = false;
        this.needLocation = false;
        this.needReferringPhysician = false;
        this.needDicomAttribute = false;
    }
    
    public boolean isNeedSeries() {
        return needSeries;
    }

    public boolean isNeedPatient() {
        return needPatient;
    }
    
    public boolean isNeedPatientName() {
        return needPatientName;
    }

    public boolean isNeedPatientID() {
        return needPatientID;
    }

    public boolean isNeedInstance() {
        return needInstance;
    }
    
    public boolean isNeedLocation() {
        return needLocation;
    }

    public boolean isNeedReferringPhysician() {
        return needReferringPhysician;
    }

    public boolean isNeedDicomAttribute() {
        return needDicomAttribute;
    }

    public PluginConfiguration getCfg() {
        return cfg;
    }

    public boolean isPacsVersion23() {
        return pacsVersion23;
    }

    public boolean isPacsVersion31() {
        return pacsVersion31;
    }

    public void setNeedSeries(boolean needSeries) {
        this.needSeries = needSeries;
    }

    public void setNeedPatient(boolean needPatient) {
        this.needPatient = needPatient;
    }

    public void setNeedPatientName(boolean needPatientName) {
        this.needPatientName = needPatientName;
    }

    public void setNeedPatientID(boolean needPatientID) {
        this.needPatientID = needPatientID;
    }

    public void setNeedInstance(boolean needInstance) {
        this.needInstance = needInstance;
    }

    public void setNeedLocation(boolean needLocation) {
        this.needLocation = needLocation;
    }

    public void setNeedReferringPhysician(boolean needReferringPhysician) {
        this.needReferringPhysician = needReferringPhysician;
    }

    public void setNeedDicomAttribute(boolean needDicomAttribute) {
        this.needDicomAttribute = needDicomAttribute;
    }

    /**
     * Swapping the configuration does not recompute pacsVersion23 or pacsVersion31, which stay as
     * derived from the constructor's configuration.
     */
    public void setCfg(PluginConfiguration cfg) {
        this.cfg = cfg;
    }
}
