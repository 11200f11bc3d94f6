/*
 * Builds the WHERE clause and named parameters for a study search. Each with-method appends at
 * most one condition to filterFields and puts its values into parameters, skipping blank input.
 * build then joins all conditions with AND. Conditions refer to study, series and patient through
 * the s, sr and p aliases, so the enclosing query must define those aliases. Calling a method
 * twice adds a second condition but overwrites the shared parameter name.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import static com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.Alias.PATIENT_ALIAS;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.Alias.SERIES_ALIAS;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.Alias.STUDY_ALIAS;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindStudiesFilterBuilder
{
	private static final Logger LOG = LoggerFactory.getLogger(FindStudiesFilterBuilder.class);


	/**
	 * Splits names on commas, whitespace, carets and equals signs, and a run of them counts as one
	 * separator.
	 */
	private static final Pattern PATIENT_NAME_SPLITER = Pattern.compile("[,\\s\\^=]+");

	public static final List<String> PERSON_NAME_FIELDS = Collections.unmodifiableList(Arrays.asList("name", "ideographicName", "phoneticName"));

	public static final String PNAME = "pname";
	public static final String AND = " AND ";


	private final List<String> filterFields = new LinkedList<>();
	private final Map<String, Object> parameters = new HashMap<>();


	public FindStudiesFilterBuilder withStudyUid(String filterValue)
	{
		if (isStringNotEmpty(filterValue))
		{
			filterFields.add("s.uid = :uid");
			parameters.put("uid", filterValue.trim());
		}
		return this;
	}


	public FindStudiesFilterBuilder withPatientId(String strictFilterAttr, String filterValue)
	{
		// A non-blank strict attribute switches to exact equality, and in that mode a blank value
		// adds nothing. Otherwise the value matches anywhere in the ID, ignoring case.
		if (isStringNotEmpty(strictFilterAttr))
		{
			if (isStringNotEmpty(filterValue))
			{
				filterFields.add(getStringFilterStrictEqualCondition(PATIENT_ALIAS, "id", ":pid"));
				parameters.put("pid", filterValue);
			}
		}
		else if (isStringNotEmpty(filterValue))
		{
			filterFields.add(getStringFilterPartCondition(PATIENT_ALIAS, "id", ":pid"));
			parameters.put("pid", "%" + filterValue + "%");
		}

		return this;
	}


	public FindStudiesFilterBuilder withPatientName(boolean strict, boolean originalPn, String filterValue)
	{
		filterValue = DataUtil.getString(filterValue);

		// Strict with originalPn compares each name component exactly, and strict with an empty
		// value requires all three name fields to be empty. Strict otherwise matches tokens
		// case-sensitively. Non-strict matches tokens ignoring case, and an empty non-strict value
		// adds nothing.
		if (strict)
		{
			if (originalPn)
			{
				patientNameEqual(filterValue);
			}
			else if (filterValue.isEmpty())
			{
				List<String> conditions = new ArrayList<>(3);
				PERSON_NAME_FIELDS.forEach(name -> conditions.add(getStringFilterPnIsEmptyOrNull(PATIENT_ALIAS, name)));
				filterFields.add("(" + String.join(AND, conditions) + ")");
			}
			else
			{
				patientNameLike(filterValue, false);
			}
		}
		else if (!filterValue.isEmpty())
		{
			patientNameLike(filterValue, true);
		}

		return this;
	}

	private void patientNameLike(String value, boolean lowerCase)
	{
		List<String> names = new ArrayList<>();

		// Example: "Doe^John" gives :pname0 = "%Doe%" and :pname1 = "%John%"; each token must
		// occur in at least one of the three name fields, and every token must match. Empty
		// tokens, such as one produced by a leading separator, are skipped without using up an
		// index.
		String[] items = PATIENT_NAME_SPLITER.split(value);

		int i = 0;
		for (String val : items)
		{
			if (!val.isEmpty())
			{
				String colName = PNAME + i++;
				parameters.put(colName, "%" + val + "%");

				List<String> conditions = new ArrayList<>(3);
				PERSON_NAME_FIELDS.forEach(name -> conditions.add(getStringFilterPn(name, ":" + colName, lowerCase)));

				names.add("(" + String.join(" OR ", conditions) + ")");
			}
		}

		if (!names.isEmpty())
			filterFields.add("(" + String.join(AND, names) + ")");
	}

	private void patientNameEqual(String value)
	{
		// Components split on '=' fill name, ideographicName and phoneticName in that order, and
		// any beyond three are ignored. Example: "Doe^John" gives name = :pname0, with the other
		// two fields required to be empty, '*' or null.
		String[] components = value.split("=");
		int componentCount = Math.min(components.length, 3);
		String[] comp = {"", "", ""};
		System.arraycopy(components, 0, comp, 0, componentCount);

		List<String> conditions = new ArrayList<>(3);
		int i = 0;
		for (String name : PERSON_NAME_FIELDS)
		{
			String val = comp[i];
			if (val.isEmpty())
			{
				conditions.add(getStringFilterPnIsEmptyOrNull(PATIENT_ALIAS, name));
			}
			else
			{
				conditions.add(getStringFilterStrictEqualCondition(PATIENT_ALIAS, name, ":" + PNAME + i));
				parameters.put(PNAME + i, val);
			}
			i++;
		}
		filterFields.add("(" + String.join(AND, conditions) + ")");
	}


	public FindStudiesFilterBuilder withPatientBirthDate(String filterValue)
	{
		// Null adds no condition, while an empty string asks for a missing birth date.
		if (filterValue != null)
		{
			String name = "birthdate";
			if (filterValue.isEmpty())
			{
				filterFields.add(getStringFilterPnIsEmptyOrNull(PATIENT_ALIAS, name));
			}
			else
			{
				filterFields.add(getStringFilterStrictEqualCondition(PATIENT_ALIAS, name, ":" + name));
				// Hyphens are removed before the exact comparison.
				parameters.put(name, filterValue.replace("-", ""));
			}
		}
		return this;
	}

	public FindStudiesFilterBuilder withPatientSex(String filterValue)
	{
		if (filterValue != null)
		{
			String name = "sex";

			if (filterValue.isEmpty())
			{
				filterFields.add(getStringFilterPnIsEmptyOrNull(PATIENT_ALIAS, name));
			}
			else
			{
				// Matches both the upper-case and lower-case forms of the value, using the default
				// locale.
				filterFields.add("(p.sex = :sex OR p.sex = :sex1)");
				parameters.put("sex", filterValue.toUpperCase(Locale.getDefault()));
				parameters.put("sex1", filterValue.toLowerCase(Locale.getDefault()));
			}
		}

		return this;
	}


	public FindStudiesFilterBuilder withAccessionNumber(String strictFilterAttr, String filterValue)
	{
		if (isStringNotEmpty(strictFilterAttr))
		{
			if (isStringNotEmpty(filterValue))
			{
				filterFields.add(getStringFilterStrictEqualCondition(STUDY_ALIAS, "accessionNumber", ":accNo"));
				parameters.put("accNo", filterValue);
			}
		}
		else if (isStringNotEmpty(filterValue))
		{
			filterFields.add(getStringFilterPartCondition(STUDY_ALIAS, "accessionNumber", ":accNo"));
			parameters.put("accNo", "%" + filterValue + "%");
		}

		return this;
	}


	public FindStudiesFilterBuilder withStudyDescription(String filterValue)
	{
		if (isStringNotEmpty(filterValue))
		{
			filterFields.add(getStringFilterPartCondition(STUDY_ALIAS, "description", ":desc"));
			parameters.put("desc", "%" + filterValue + "%");
		}

		return this;
	}

	public FindStudiesFilterBuilder withStudyDate(String filterValue)
	{
		if (isStringNotEmpty(filterValue))
		{
			// One part gives a lower bound at the start of that day, and two parts give a bound on
			// each non-empty side, the upper one at 235959. Because split drops a trailing empty
			// string, "D1-" has only one part and becomes a lower bound alone. More than one
			// hyphen only logs a warning.
			String[] dates = filterValue.trim().split("-");

			if (dates.length == 1)
			{
				filterFields.add("s.dateTime >= :dateFrom");
				parameters.put("dateFrom", DataUtil.convertStringToLocalDateTime(DataUtil.FILTER_DB_DATETIME_FORMATTER, dates[0].trim() + "000000"));
			}
			else if (dates.length == 2)
			{
				if (!dates[0].trim().isEmpty())
				{
					filterFields.add("s.dateTime >= :dateFrom");
					parameters.put("dateFrom", DataUtil.convertStringToLocalDateTime(DataUtil.FILTER_DB_DATETIME_FORMATTER, dates[0].trim() + "000000"));
				}

				if (!dates[1].trim().isEmpty())
				{
					filterFields.add("s.dateTime <= :dateTo");
					parameters.put("dateTo", DataUtil.convertStringToLocalDateTime(DataUtil.FILTER_DB_DATETIME_FORMATTER, dates[1].trim() + "235959"));
				}
			}
			else
			{
				LOG.warn("Unsupported date filter format [{}]", filterValue);
			}
		}

		return this;
	}

	public FindStudiesFilterBuilder withSourceAET(String filterValue)
	{
		if (isStringNotEmpty(filterValue))
		{
			filterFields.add(getStringFilterPartCondition(SERIES_ALIAS, "sourceAET", ":sourceAET"));
			parameters.put("sourceAET", "%" + filterValue + "%");
		}

		return this;
	}


	public FindStudiesFilterBuilder withModality(String filterValue)
	{
		if (isStringNotEmpty(filterValue))
		{
			// The regex splits on a single backslash, so "CT\MR" becomes an IN list and a lone
			// value becomes an equality.
			String[] modalities = filterValue.split("\\\\");

			if (modalities.length == 1)
			{
				filterFields.add("sr.modality = :modality");
				parameters.put("modality", filterValue);
			}
			else
			{
				filterFields.add("sr.modality in (:modality)");
				parameters.put("modality", Arrays.asList(modalities));
			}
		}

		return this;
	}


	public FindStudiesFilter build()
	{
		// With no conditions the clause is an empty string, so the search runs unfiltered.
		if (!filterFields.isEmpty())
			return new FindStudiesFilter("WHERE " + String.join(AND, filterFields), parameters);

		return new FindStudiesFilter("", parameters);
	}


	private boolean isStringNotEmpty(String value)
	{
		return value != null && !value.trim().isEmpty();
	}

	private String getStringFilterPartCondition(String alias, String field, String parameter)
	{
		return "lower(" + alias + "." + field + ") LIKE lower(" + parameter + ")";
	}

	private String getStringFilterPn(String field, String parameter, boolean lowerCase)
	{
		if (lowerCase)
			return getStringFilterPartCondition(PATIENT_ALIAS, field, parameter);

		return PATIENT_ALIAS + "." + field + " LIKE " + parameter;
	}

	private String getStringFilterStrictEqualCondition(String alias, String field, String parameter)
	{
		return alias + "." + field + " = " + parameter;
	}

	private String getStringFilterPnIsEmptyOrNull(String alias, String field)
	{
		// An empty string, a lone '*' and null all count as an absent value.
		return "(" + alias + "." + field + " = '' OR " + alias + "." + field + " = '*' OR " + alias + "." + field + " is null)";
	}

}
