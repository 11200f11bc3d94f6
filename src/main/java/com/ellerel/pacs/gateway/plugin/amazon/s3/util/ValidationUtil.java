/*
 * Checks a study structure response against its Bean Validation constraints, logging every
 * violation as a quoted property path with its message and then throwing an
 * AmazonS3PluginException that carries only a fixed message. On success it logs the elapsed time
 * at debug level.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.StudyStructureResponse;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationUtil
{
	private static final Logger LOG = LoggerFactory.getLogger(ValidationUtil.class);
	
	public static final String STUDY_STRUCTURE_DATA_VALIDATION_FAILED_MSG = "Study structure data validation failed.";
	
	private ValidationUtil()
	{
		
	}

	public static void validate(StudyStructureResponse studyStructureResponse) 
	{
		Instant start = Instant.now();

		// A new factory is built on each call and closed by try-with-resources, even when the
		// exception below is thrown.
		try (ValidatorFactory validatorFactory = Validation.buildDefaultValidatorFactory()) 
		{
			Validator validator = validatorFactory.getValidator();
			
			Set<ConstraintViolation<StudyStructureResponse>> violations = validator.validate(studyStructureResponse);
			
			// Produces text such as ['path' message, 'other' message].
			String violationsMessages = violations
					.stream()
					.map(item -> "'" + item.getPropertyPath() + "' " + item.getMessage())
					.toList()
					.toString();
			
			if(!violations.isEmpty()) 
			{
				LOG.error(STUDY_STRUCTURE_DATA_VALIDATION_FAILED_MSG + " {}", violationsMessages);

				// Callers see only the fixed message; violation details appear only in the error
				// log.
				throw new AmazonS3PluginException(STUDY_STRUCTURE_DATA_VALIDATION_FAILED_MSG);
			}
		}

		// Reached only when validation passes.
		LOG.debug("Study structure validated. Duration: {} ms", ChronoUnit.MILLIS.between(start, Instant.now()));
	}
}
