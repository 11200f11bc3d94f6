/*
 * Buffers one DICOM object in memory and wraps it as a single-part multipart/related request for
 * upload. The constructor reads the whole stream, then parses a copy to pick up the Study Instance
 * UID. A parse failure is only logged, and a missing UID becomes an empty string, so getStudyUid
 * never returns null. A random boundary fixed at construction is shared by buildContentType and
 * buildRequestBody, so the header and the body must come from the same instance.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadableData {
	private static final Logger LOG = LoggerFactory.getLogger(UploadableData.class);

	private final byte[] rawDicom;
	private String studyUid = null;
	private final String boundary;
	
	public UploadableData(InputStream dataStream) {
		Integer inputSize = null;

		try {
			this.rawDicom = IOUtils.toByteArray(dataStream);
			inputSize = this.rawDicom.length;
		}
		catch (Exception e) {
			throw new DicomWebPluginException("Error preparing input data", e);
		}
		
		// Parsing reads from a fresh stream over the buffer, so rawDicom stays intact for the
		// request body.
		try (DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(rawDicom))) {
			final Attributes attr = dis.readDataset();
			this.studyUid = attr.getString(Tag.StudyInstanceUID, null);
		}
		catch (IOException e) {
			LOG.debug("Failed to parse a DICOM stream (size {})", inputSize, e);
		}
		
		if (this.studyUid == null) {
			LOG.warn("Attempting to upload a DICOM object without Study Instance UID");
			this.studyUid = "";
		}
		this.boundary = UUID.randomUUID().toString();
	}
	
	public String getStudyUid() {
		return this.studyUid;
	}
	
	public String buildContentType() {
		StringBuilder cntTypeSb = new StringBuilder("multipart/related; type=\"application/dicom\"; ")
		.append("boundary=").append(this.boundary);
		return cntTypeSb.toString();
	}
	
	public byte[] buildRequestBody() {
		
		String part1 = new StringBuilder("--").append(this.boundary).append("\r\n")
		.append("Content-Type: application/dicom").append("\r\n").append("\r\n").toString();
		
		String part3 = new StringBuilder("\r\n").append("--").append(this.boundary).append("--")
		.append("\r\n").toString();
		
		// Character counts serve as byte counts because every header character is ASCII. With a
		// 36-character UUID, part1 is 75 bytes and part3 is 44, so a 1000-byte object yields a
		// 1119-byte body.
		int sizeNeeded = part1.length() + rawDicom.length + part3.length();
		
		byte[] output = new byte[sizeNeeded];
		
		System.arraycopy(part1.getBytes(), 0, output, 0, part1.length());
		int seek = part1.length();
		
		System.arraycopy(rawDicom, 0, output, seek, rawDicom.length);
		
		seek += rawDicom.length;
		System.arraycopy(part3.getBytes(), 0, output, seek, part3.length());
		
		return output;
	}
}
