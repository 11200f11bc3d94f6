/*
 * Carries the generated JPQL and its named parameters to PacsDao, which binds each entry by name;
 * toString supplies the text for the debug log.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import java.util.HashMap;
import java.util.Map;

public class FindStudiesQuery {

  private String jpql;
  private Map<String, Object> parameters = new HashMap<>();

  public FindStudiesQuery(String jpql, Map<String, Object> parameters) {
    this.jpql = jpql;
    this.parameters = parameters;
  }

  public String getJpql() {
    return jpql;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  @Override
  public String toString() {
    return "{" +
      "jpql='" + jpql + '\'' +
      ", parameters=" + parameters +
      '}';
  }
}
