/*
 * Holds two flags that subclasses raise when the SQL they build refers to series or patient
 * columns; both start false and clear sets them back to false.
 */
package com.ellerel.pacs.gateway.plugin.conquest.builder;

public class BaseBuilder {
    private boolean needSeries;
    private boolean needPatient;

    public BaseBuilder() {
    }

    public boolean isNeedSeries() {
        return this.needSeries;
    }

    public void setNeedSeries(boolean needSeries) {
        this.needSeries = needSeries;
    }

    public boolean isNeedPatient() {
        return this.needPatient;
    }

    public void setNeedPatient(boolean needPatient) {
        this.needPatient = needPatient;
    }

    public void clear() {
        this.needSeries = false;
        this.needPatient = false;
    }
}
