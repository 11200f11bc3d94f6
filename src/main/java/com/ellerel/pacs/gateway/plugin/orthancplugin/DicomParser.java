/*
 * Answers study queries from a cache laid out as one directory per StudyInstanceUID holding .dcm
 * files. getStudies reads one arbitrary file of the study and returns a single Study carrying
 * study and patient attributes. getStudy reads every file, sorted by file name, and builds a Study
 * with its Series and Images ordered by series and instance number. Both check that the resolved
 * directory stays inside the cache root. The fields collection decides which attributes are
 * copied, except series and instance numbers, which are always set because ordering relies on
 * them.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.archimed.dicom.CustomDicomReader;
import com.archimed.dicom.DataElement;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomParser {

	private static final Logger LOG = LoggerFactory.getLogger(DicomParser.class);
	private static final String ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING = "Failure fetching %s attribute %08X from %s";

	/**
	 * Returns an empty list for unsupported filters, a missing cache setting or a missing
	 * directory; failures while finding or parsing a file throw OrthancPluginException instead.
	 */
	public Collection<Study> getStudies(Map<Tags, Object> filters, Collection<Tags> fields, String cacheDir) {
		HashMap<Tags, Object> filtersWithoutIgnored = new HashMap<>(filters);
		filtersWithoutIgnored.remove(Tags.NON_DICOM_FOLDER_STUDY_UID);
		// Only a StudyInstanceUID filter is served, and NON_DICOM_FOLDER_STUDY_UID may come along
		// with it: {STUDY_INSTANCE_UID, NON_DICOM_FOLDER_STUDY_UID} leaves one entry and passes,
		// while {STUDY_INSTANCE_UID, PATIENT_ID} leaves two and returns empty.
		if (!filters.containsKey(Tags.STUDY_INSTANCE_UID) || (filters.containsKey(Tags.STUDY_INSTANCE_UID) && filtersWithoutIgnored.size() > 1)) {
			LOG.warn("Failed to read cached studies. Supporting only {} filter.", Tags.STUDY_INSTANCE_UID);
			return Collections.emptyList();
		}
		if (CommonUtils.isEmpty(cacheDir)) {
			LOG.error("Failed to read cached studies. Read from DICOM parameter passed but cache is not configured.");
			return Collections.emptyList();
		}
		// The filter value must be a String, else the cast throws ClassCastException; it becomes a
		// path segment under the cache root.
		String studyUid = (String) filters.get(Tags.STUDY_INSTANCE_UID);
		Path cachedStudyDir = Path.of(cacheDir).resolve(studyUid);
		// Rejects UIDs that resolve outside the cache or to the cache root itself, such as "../x"
		// or ".".
		if (!isStudyDirInCache(Path.of(cacheDir), cachedStudyDir)) {
			LOG.error("Failed to read cached studies. Study UID {} does not denote a directory inside the cache.", studyUid);
			return Collections.emptyList();
		}
		if (!Files.exists(cachedStudyDir)) {
			LOG.error("Failed to read cached studies. A directory of cached study does not exist {}.", cachedStudyDir);
			return Collections.emptyList();
		}
		return parseDicomFileToStudiesSearchResult(cachedStudyDir, fields);
	}

	/**
	 * Compares normalized absolute paths so ".." segments are resolved before the check. With
	 * cache /c: "1.2.3" gives /c/1.2.3 (true), "../x" gives /x (false), "." gives /c (false, equal
	 * to the base).
	 */
	private static boolean isStudyDirInCache(Path cacheBase, Path studyDir) {
		Path base = cacheBase.toAbsolutePath().normalize();
		Path dir = studyDir.toAbsolutePath().normalize();
		return dir.startsWith(base) && !dir.equals(base);
	}

	/**
	 * Every value reflects this single file only, and the StudyInstanceUID comes from the file,
	 * not from the filter.
	 */
	private Collection<Study> parseDicomFileToStudiesSearchResult(Path cachedStudyDir, Collection<Tags> fields) {
		Path studyDicomFile = getAnyStudyFile(cachedStudyDir);
		try (InputStream dicomInput = Files.newInputStream(studyDicomFile, StandardOpenOption.READ)) {
			DicomObject dicom = (new CustomDicomReader()).customRead(dicomInput, false).getDicomObject();
			if (dicom == null) {
				throw new DicomException("Failed to read DICOM object");
			}
			String imageStudyUID = get(0x20000D, dicom).orElseThrow(() -> new DicomException("No StudyInstanceUID found in file " + studyDicomFile));
			Study study = new Study(imageStudyUID);
			addTagValue(Tags.STUDY_DATE, getDateFormatted(dicom, 0x080020), study, fields);
			addTagValue(Tags.STUDY_TIME, getTimeFormatted(dicom, 0x080030), study, fields);
			addTagValue(Tags.ACCESSION_NUMBER, get(0x080050, dicom).orElse(""), study, fields);
			addTagValue(Tags.STUDY_ID, get(0x200010, dicom).orElse(""), study, fields);
			addTagValue(Tags.STUDY_DESCRIPTION, get(0x081030, dicom).orElse(""), study, fields);
			addTagValue(Tags.PATIENT_ID, get(0x100020, dicom).orElse(""), study, fields);
			// DICOM person names separate components with '^': "DOE^JOHN" becomes "DOE JOHN", and
			// "DOE^^" becomes "DOE" after trim.
			addTagValue(Tags.PATIENT_NAME, get(0x100010, dicom).map(name -> name.replace('^', ' ').trim()).orElse(""), study, fields);
			addTagValue(Tags.PATIENT_BIRTH_DATE, getDateFormatted(dicom, 0x100030), study, fields);
			addTagValue(Tags.PATIENT_SEX, get(0x100040, dicom).orElse(""), study, fields);
			return List.of(study);
		}
		catch (IOException | DicomException e) {
			LOG.error("Failed to parse DICOM file {}", studyDicomFile);
			throw new OrthancPluginException("Failed to parse DICOM file", e);
		}
	}

	/**
	 * Walks the tree recursively and takes any regular file ending in .dcm; which one is
	 * unspecified. The not-found exception thrown inside the try is caught below and wrapped
	 * again, so it reaches the caller as the cause.
	 */
	private Path getAnyStudyFile(Path cachedStudyDir) {
		try (Stream<Path> paths = Files.walk(cachedStudyDir)) {
			Optional<Path> dicomFile = paths
					.filter(x -> x.toFile().isFile() && x.toString().endsWith(".dcm"))
					.findAny();

			return dicomFile.orElseThrow(() -> {
				LOG.error("No DICOM file found under {}", cachedStudyDir);
				return new OrthancPluginException("No cached DICOM file found");
			});
		}
		catch (Exception e) {
			LOG.error("Failed to read any study DICOM file from cache directory: {}", cachedStudyDir);
			throw new OrthancPluginException("Failed to read any study DICOM files from cache directory", e);
		}
	}

	/**
	 * Returns null when the cache is not configured, or when the directory is outside the cache or
	 * missing; errors while listing or parsing files throw OrthancPluginException.
	 */
	public Study getStudy(String studyUid, Collection<Tags> fields, String cacheDir) {
		if (CommonUtils.isEmpty(cacheDir)) {
			LOG.error("Failed to read cached studies. Read from DICOM parameter passed but cache is not configured.");
			return null;
		}
		Path cachedStudyDir = Path.of(cacheDir).resolve(studyUid);
		if (!isStudyDirInCache(Path.of(cacheDir), cachedStudyDir)) {
			LOG.error("Failed to read cached studies. Study UID {} does not denote a directory inside the cache.", studyUid);
			return null;
		}
		if (!Files.exists(cachedStudyDir)) {
			LOG.error("Failed to read cached studies. A directory of cached study does not exist {}.", cachedStudyDir);
			return null;
		}
		List<Path> cachedStudyFiles = getStudyFiles(cachedStudyDir);

		return parseDicomFilesToStudyStructure(cachedStudyFiles, fields);
	}

	/**
	 * Sorting uses only the last path segment, so files in nested directories interleave by name.
	 * The result is copied into a mutable ArrayList. An empty result throws inside the try and the
	 * catch wraps it again.
	 */
	private List<Path> getStudyFiles(Path cachedStudyDir) {
		try (Stream<Path> paths = Files.walk(cachedStudyDir)) {
			List<Path> dicomFiles = paths
					.filter(x -> x.toFile().isFile() && x.toString().endsWith(".dcm"))
					.sorted(Comparator.comparing(Path::getFileName))
					.toList();

			if (dicomFiles.isEmpty()) {
				LOG.error("No DICOM files found under {}", cachedStudyDir);
				throw new OrthancPluginException("No cached DICOM files found");
			}
			return new ArrayList<>(dicomFiles);
		}
		catch (Exception e) {
			LOG.error("Failed to read study DICOM files from cache directory: {}", cachedStudyDir);
			throw new OrthancPluginException("Failed to read study DICOM files from cache directory", e);
		}
	}

	/**
	 * Files are handled in the given order, and the first one creates the Study. Later files only
	 * need a StudyInstanceUID to be present; it is not compared with the first. Any unreadable
	 * file aborts the whole study. Series and images are gathered in maps keyed by UID and
	 * attached only at the end, by collectStudy.
	 */
	private Study parseDicomFilesToStudyStructure(List<Path> files, Collection<Tags> fields) {
		Study study = null;
		Map<String, Series> seriesOfStudy = new HashMap<>();
		Map<String, Map<String, Image>> imagesOfSeries = new HashMap<>();

		for (Path file : files) {
			try (InputStream dicomInput = Files.newInputStream(file, StandardOpenOption.READ)) {
				DicomObject dicom = (new CustomDicomReader()).customRead(dicomInput, false).getDicomObject();
				if (dicom == null) {
					throw new DicomException("Failed to read DICOM object");
				}
				String imageStudyUID = get(0x20000D, dicom).orElseThrow(() -> new DicomException("No StudyInstanceUID found in file " + file));
				if (study == null) {
					study = new Study(imageStudyUID);
					// study level attributes are taken from the first file
					parseStudyData(dicom, study, fields);
				}

				parseSeriesAndInstancesData(dicom, seriesOfStudy, imagesOfSeries, fields, file);
			}
			catch (IOException | DicomException e) {
				LOG.error("Failed to parse DICOM file {}", file);
				throw new OrthancPluginException("Failed to parse DICOM file", e);
			}
		}
		collectStudy(study, seriesOfStudy, imagesOfSeries);
		return study;
	}

	private void parseStudyData(DicomObject dicom, Study study, Collection<Tags> fields) {
		DicomObject dicomMetaInfo = dicom.getFileMetaInformation();
		addTagValue(Tags.STUDY_DATE, getDateFormatted(dicom, 0x080020), study, fields);
		addTagValue(Tags.STUDY_TIME, getTimeFormatted(dicom, 0x080030), study, fields);
		addTagValue(Tags.ACCESSION_NUMBER, get(0x080050, dicom).orElse(""), study, fields);
		addTagValue(Tags.STUDY_ID, get(0x200010, dicom).orElse(""), study, fields);
		addTagValue(Tags.STUDY_DESCRIPTION, get(0x081030, dicom).orElse(""), study, fields);
		// Taken from file meta information: the first meta attribute if present and non-empty,
		// else the second, else an empty string.
		addTagValue(Tags.SOURCE_AE_TITLE, get(0x020017, dicomMetaInfo).orElseGet(() -> get(0x020016, dicomMetaInfo).orElse("")), study, fields);
		addTagValue(Tags.REFERRING_PHYSICIAN_NAME, get(0x080090, dicom).orElse(""), study, fields);

		addTagValue(Tags.PATIENT_ID, get(0x100020, dicom).orElse(""), study, fields);
		addTagValue(Tags.PATIENT_NAME, get(0x100010, dicom).map(name -> name.replace('^', ' ').trim()).orElse(""), study, fields);
		addTagValue(Tags.PATIENT_BIRTH_DATE, getDateFormatted(dicom, 0x100030), study, fields);
		addTagValue(Tags.PATIENT_SEX, get(0x100040, dicom).orElse(""), study, fields);
	}

	/**
	 * Series attributes come from the first file seen for each SeriesInstanceUID. A missing series
	 * or SOP instance UID aborts parsing through DicomException.
	 */
	private void parseSeriesAndInstancesData(DicomObject dicom, Map<String, Series> seriesOfStudy, Map<String, Map<String, Image>> imagesOfSeries, Collection<Tags> fields, Path file) throws DicomException {
		String seriesUid = get(0x20000E, dicom).orElseThrow(() -> new DicomException("No SeriesInstanceUID found in file " + file));
		String imageUid = get(0x080018, dicom).orElseThrow(() -> new DicomException("No SOPInstanceUID found in file " + file));

		seriesOfStudy.computeIfAbsent(seriesUid, uid -> {
			Series newSeries = new Series(uid);
			addTagValue(Tags.MODALITY, get(0x080060, dicom).orElse(""), newSeries, fields);
			addTagValue(Tags.SERIES_DESCRIPTION, get(0x08103E, dicom).orElse(""), newSeries, fields);
			// Set regardless of fields because collectStudy sorts on it; a missing or unparsable
			// value becomes 0.
			newSeries.setAttribute(Tags.SERIES_NUMBER, getInteger(0x200011, dicom, file).orElse(0));
			return newSeries;
		});

		Image newImage = new Image(imageUid);
		// Always set, like the series number, because images are sorted on it; it defaults to 0.
		newImage.setAttribute(Tags.INSTANCE_NUMBER, getInteger(0x200013, dicom, file).orElse(0));
		if (dicom != null) {
			addTagValue(Tags.TRANSFER_SYNTAX_UID, get(0x020010, dicom.getFileMetaInformation()).orElse(""), newImage, fields);
		}

		addTagValue(Tags.SOP_CLASS_UID, get(0x080016, dicom).orElse(""), newImage, fields);
		addTagValue(Tags.NUMBER_OF_FRAMES, getInteger(0x280008, dicom, file).orElse(0), newImage, fields);
		addTagValue(Tags.BITS_STORED, getInteger(0x280101, dicom, file).orElse(0), newImage, fields);

		// For a new series the map is created already holding this image, and for a known series
		// putIfAbsent adds it. A repeated SOP instance UID keeps the image from the file that came
		// earlier in name order.
		Map<String, Image> images = imagesOfSeries.computeIfAbsent(seriesUid, uid -> {
			Map<String, Image> newImages = new HashMap<>();
			newImages.put(imageUid, newImage);
			return newImages;
		});
		images.putIfAbsent(imageUid, newImage);
	}

	/**
	 * Series are attached in ascending series number, and each series' images in ascending
	 * instance number. Equal numbers, such as several 0 defaults, keep the HashMap's unspecified
	 * iteration order. Each series has an image map, because both maps are filled for the same
	 * file.
	 */
	private void collectStudy(Study study, Map<String, Series> seriesOfStudy, Map<String, Map<String, Image>> imagesOfSeries) {
		if (study == null) {
			return;
		}
		seriesOfStudy.values().stream()
				.sorted(Comparator.comparing(s -> ((Integer) s.getAttribute(Tags.SERIES_NUMBER))))
				.forEach(s -> {
					imagesOfSeries.get(s.getUid()).values().stream()
							.sorted(Comparator.comparing(i -> ((Integer) i.getAttribute(Tags.INSTANCE_NUMBER))))
							.forEach(s::addImage);
					study.addSeries(s);
				});
	}

	/**
	 * Works as a whitelist: a tag that was not requested is dropped even when the file holds a
	 * value.
	 */
	private void addTagValue(Tags tag, Object value, Element element, Collection<Tags> fields) {
		if (fields.contains(tag)) {
			element.setAttribute(tag, value);
		}
	}

	private String getDateFormatted(DicomObject dicom, int dateAttribute) {
		return get(dateAttribute, dicom).map(CommonUtils::reFormatDate).orElse("");
	}

	private String getTimeFormatted(DicomObject dicom, int timeAttribute) {
		return get(timeAttribute, dicom).map(CommonUtils::reFormatTime).orElse("");
	}

	/**
	 * Returns the first value as a string; an absent element, a zero-length value or a null object
	 * all give Optional.empty.
	 */
	private Optional<String> get(int attributeId, DicomObject dicom) {
		if (dicom != null) {
			DataElement elem = getNotEmptyDataElement(attributeId, dicom);
			if (elem != null) {
				return Optional.of(elem.getString(0, true));
			}
		}

		return Optional.empty();
	}

	/**
	 * Parse failures are logged as warnings and treated like an absent value, so callers use their
	 * defaults.
	 */
	private Optional<Integer> getInteger(int attributeId, DicomObject dicom, Path pathForLogs) {
		try {
			DataElement elem = getNotEmptyDataElement(attributeId, dicom);
			if (elem != null) {
				return Optional.of(elem.getInteger(0));
			}
		}
		catch (DicomException | NumberFormatException e) {
			LOG.warn(String.format(ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING, "integer", attributeId, pathForLogs), e);
		}
		return Optional.empty();
	}

	/**
	 * Treats an element with zero or negative value length the same as a missing one.
	 */
	private DataElement getNotEmptyDataElement(int attributeId, DicomObject dicom) {
		DataElement elem = dicom.getDataElement(attributeId);
		if (elem == null) {
			return null;
		}

		int len = elem.getValueLength();
		if (len > 0) {
			return elem;
		}
		return null;
	}
}
