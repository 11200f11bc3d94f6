package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import java.util.Map;

/**
 * The WHERE clause of a study search ("" when nothing filters) and its named parameters.
 */
public class FindStudiesFilter
{
	private final String whereClause;
	private final Map<String, Object> parameters;

	/**
	 * The parameter map is stored as given, not copied, so later changes by the caller show
	 * through getParameters.
	 */
	public FindStudiesFilter(String whereClause, Map<String, Object> parameters)
	{
		this.whereClause = whereClause;
		this.parameters = parameters;
	}

	public String getWhereClause()
	{
		return whereClause;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
