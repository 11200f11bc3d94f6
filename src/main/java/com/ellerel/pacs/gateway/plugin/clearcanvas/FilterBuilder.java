/*
 * Collects search criteria into an HQL condition string plus a map of named parameters, using
 * alias s for the study, sr for the series and p for the patient. Each setter ignores null or
 * empty input; otherwise it appends one parenthesised clause and binds its parameter, and build
 * joins the clauses with AND. The needSeries and needPatient flags tell the caller which aliases
 * the clauses use and so which entities must be joined. The strict flags are read when
 * setPatientID or setAccessionNumber runs, so they must be set before those calls.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Filter for HQL query.
 */
public class FilterBuilder
{
  /**
   * Set by the modality, series description, source AE title and series UID clauses, which all
   * refer to sr.
   */
  private boolean needSeries;
  private boolean needPatient;
  private boolean useStrictPatientID;
  private boolean useStrictAccessionNumber;

  private final List<String> filters = new ArrayList<>();
  /**
   * Parameter names are fixed per setter, so calling a setter twice adds a second clause but
   * overwrites the value, leaving both clauses bound to the latest one.
   */
  private final Map<String, Object> parameters = new LinkedHashMap<>();

  public void setUseStrictPatientID(boolean strict)
  {
    this.useStrictPatientID = strict;
  }

  public void setUseStrictAccessionNumber(boolean strict)
  {
    this.useStrictAccessionNumber = strict;
  }

  public boolean isNeedSeries()
  {
    return needSeries;
  }

  public boolean isNeedPatient()
  {
    return needPatient;
  }

  public Map<String, Object> getParameters()
  {
    return parameters;
  }

  public void setDate(String value)
  {
    if (value == null || value.isEmpty())
      return;

    String dateFrom = "";
    String dateTo = "";
    // The value is a range split on '-': 20200101-20201231 gives both bounds, 20200101- only a
    // lower bound and -20201231 only an upper bound.
    String[] dates = value.split("-");
    if (dates.length > 0 && !dates[0].isEmpty())
      dateFrom = dates[0];
    if (dates.length > 1 && !dates[1].isEmpty())
      dateTo = dates[1];

    if (!dateFrom.isEmpty() && !dateTo.isEmpty())
    {
      filters.add("(s.studyDate>=:dateFrom AND s.studyDate<=:dateTo)");
      parameters.put("dateFrom", dateFrom);
      parameters.put("dateTo", dateTo);
    } else if (!dateFrom.isEmpty())
    {
      filters.add("(s.studyDate>=:dateFrom)");
      parameters.put("dateFrom", dateFrom);
    } else
    {
      filters.add("(s.studyDate<=:dateTo)");
      parameters.put("dateTo", dateTo);
    }

  }

  public void setModality(String value)
  {
    if (value == null || value.isEmpty())
      return;

    // A backslash-separated list such as CT\MR becomes an IN clause over [CT, MR]; the split regex
    // matches one literal backslash.
    if (value.contains("\\"))
    {
      filters.add("(sr.modality IN (:modalities))");
      parameters.put("modalities", Arrays.asList(value.split("\\\\")));
    } else
    {
      filters.add("(sr.modality = :modalities)");
      parameters.put("modalities", value);
    }

    needSeries = true;
  }

  public void setPatientName(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(lower(p.patientName) LIKE :patName)");
    // Case-insensitive substring match: lower() in the query and lowercasing here with the default
    // locale, so Smith binds %smith%.
    parameters.put("patName", "%" + value.toLowerCase(Locale.getDefault()) + "%");

    needPatient = true;
  }

  public void setPatientID(String value)
  {
    if (value == null || value.isEmpty())
      return;

    // Strict mode compares the exact, case-sensitive value; otherwise the same substring match as
    // the patient name is used.
    if (useStrictPatientID)
    {
      filters.add("(p.patientID = :patientID)");
      parameters.put("patientID", value);
    } else
    {
      filters.add("(lower(p.patientID) LIKE :patientID)");
      parameters.put("patientID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
    }

    needPatient = true;
  }

  public void setSeriesDescription(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(lower(sr.seriesDescription) LIKE :seriesDescription)");
    parameters.put("seriesDescription", "%" + value.toLowerCase(Locale.getDefault()) + "%");

    needSeries = true;
  }


  public void setStudyDescription(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(lower(s.studyDescription) LIKE :studyDescription)");
    parameters.put("studyDescription", "%" + value.toLowerCase(Locale.getDefault()) + "%");
  }

  public void setSourceAETitle(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(lower(sr.sourceAET) LIKE :sourceAE)");
    parameters.put("sourceAE", "%" + value.toLowerCase(Locale.getDefault()) + "%");

    needSeries = true;
  }

  public void setAccessionNumber(String value)
  {
    if (value == null || value.isEmpty())
      return;

    if (useStrictAccessionNumber)
    {
      filters.add("(s.accessionNumber = :accessionNumber)");
      parameters.put("accessionNumber", value);
    } else
    {
      filters.add("(lower(s.accessionNumber) LIKE :accessionNumber)");
      parameters.put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
    }
  }

  public void setSeriesInstanceUID(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(sr.seriesUID = :seriesUID)");
    parameters.put("seriesUID", value);
    needSeries = true;
  }

  public void setStudyInstanceUID(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(s.studyUID = :studyUID)");
    parameters.put("studyUID", value);
  }

  public void setStudyID(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(s.studyID = :studyID)");
    parameters.put("studyID", value);
  }

  public void setReferringPhysician(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(lower(s.referringPhysiciansName) LIKE :referringPhysician)");
    parameters.put("referringPhysician", "%" + value.toLowerCase(Locale.getDefault()) + "%");
  }

  public void setSeriesStudyGUID(String value)
  {
    if (value == null || value.isEmpty())
      return;

    filters.add("(sr.studyGUID=:studyGUID)");
    parameters.put("studyGUID", value);
  }

  public String build()
  {
    // Returns an empty string rather than null when no criteria were set.
    if (filters.isEmpty())
      return "";

    return String.join(" AND ", filters);
  }

  /**
   * Also resets both strict flags, so they must be set again before the next search.
   */
  public void clear()
  {
    filters.clear();
    parameters.clear();
    needPatient = false;
    needSeries = false;
    useStrictPatientID = false;
    useStrictAccessionNumber = false;
  }
}
