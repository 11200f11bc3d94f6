/*
 * Holds the state shared by query builders: the plugin configuration, whether the database is
 * PostgreSQL, and four flags that builders and callers set to record which related data (series,
 * patient, instance, AE-assigned user) a query must reach.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;

import lombok.Getter;
import lombok.Setter;

public class BaseBuilder {
    private boolean needSeries;
    private boolean needPatient;
    private boolean needInstance;
    private boolean needAeAssignedUser;
    @Getter
    @Setter
    private boolean postgreSql = false;

    @Getter
    private final PluginConfiguration config;

    /**
     * The configuration is final and set only here, while the PostgreSQL flag can still change
     * later through its setter.
     */
    public BaseBuilder(PluginConfiguration config, boolean postgreSql) {
        this.config = config;
        this.postgreSql = postgreSql;
    }

    /**
     * Resets only the four need flags, so the configuration and PostgreSQL flag carry over when
     * the builder is reused.
     */
    public void clear() {
        needSeries = false;
        needPatient = false;
        needInstance = false;
        needAeAssignedUser = false;
    }

    public boolean isNeedSeries() {
        return needSeries;
    }

    public boolean isNeedPatient() {
        return needPatient;
    }

    public boolean isNeedInstance() {
        return needInstance;
    }

    public boolean isNeedAeAssignedUser() {
        return needAeAssignedUser;
    }

    public void setNeedSeries(boolean needSeries) {
        this.needSeries = needSeries;
    }

    public void setNeedPatient(boolean needPatient) {
        this.needPatient = needPatient;
    }

    public void setNeedInstance(boolean needInstance) {
        this.needInstance = needInstance;
    }

    public void setNeedAeAssignedUser(boolean needAeAssignedUser) {
        this.needAeAssignedUser = needAeAssignedUser;
    }
}
