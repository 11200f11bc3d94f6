/*
 * Turns a DICOM file, or a directory tree of files under a root, into Study, Series and Image
 * model objects, caching each path's resulting study list in a size- and age-bounded Caffeine
 * cache. A load goes through the cache loader, which checks the path and then parses either one
 * file or every file found by walking the directory. Each file's Study or Image is built first,
 * with series and images gathered in side maps; they are attached to their parents only after all
 * files are read, in sorted order. Every parsed image's path is recorded in the shared
 * FilePathByUidCache, and eviction from this cache clears those records again. A study UID already
 * present in the cache gets a "!n" suffix, which is also appended to its series and image UIDs.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.archimed.dicom.CustomDicomReader;
import com.archimed.dicom.DataElement;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.DicomDateAndTime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
class FileSystemDicomParser {
    /**
     * Matches from the first '!' to the end, so "1.2.3!2" yields suffix "!2" and unversioned UID
     * "1.2.3".
     */
    private static final Pattern VERSION_OF_DUPLICATE_STUDY = Pattern.compile("!.*");
    /**
     * With " integer" as the first argument and attribute 0x20 this gives "Failure fetching
     * integer attribute 00000020 from <path>"; %08X pads the id to eight hex digits.
     */
    private static final String ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING =
            "Failure fetching%s attribute %08X from %s";
    /**
     * Attribute key under which each Image stores its source Path; the duplicate-image warning
     * reads it back.
     */
    private static final int PATH_TO_FILE = 0x444DF11E;
    /**
     * Passed to Files.walk as maxDepth + 1, so 0 still reads files lying directly in the study
     * directory.
     */
    private final int maxDepth;
    private final Comparator<Image> byInstanceAcquisitionAndSOPInstanceNumbers;
    /**
     * Series whose SERIES_NUMBER attribute is null go last.
     */
    private final Comparator<Series> bySeriesNumber;
    /**
     * Key is the path string given to getStudiesBy, resolved against the root; the value holds one
     * study for a single file, or one per distinct study UID for a directory.
     */
    private final LoadingCache<String, List<Study>> studiesByPath;
    /**
     * Received dates are written and read back with this same UTC pattern, so the comparison in
     * setLatestStudyReceivedDate can reparse what it stored.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private final Function<Series, Set<Image>> createImagesSet = series -> new HashSet<>();
    private final Function<Study, Set<Series>> createSeriesSet = study -> new HashSet<>();


    FileSystemDicomParser(Path rootDirectory, int maxDepth, int cacheMaxSize, int cacheMaxAgeSec) {
        this.maxDepth = maxDepth;
        byInstanceAcquisitionAndSOPInstanceNumbers = new SeriesImagesComparator();
        bySeriesNumber = Comparator.comparing(series -> series.getAttribute(Tags.SERIES_NUMBER, Integer.class), Comparator.nullsLast(Comparator.naturalOrder()));
        // Runnable::run makes Caffeine run maintenance and removal notifications on the calling
        // thread, so the path-cache cleanup in onRemoval finishes before invalidate or the
        // evicting call returns. If the loader throws, nothing is cached for that path.
        studiesByPath = Caffeine.newBuilder().executor(Runnable::run).maximumSize(cacheMaxSize).expireAfterAccess(cacheMaxAgeSec, TimeUnit.SECONDS).removalListener((key, value, cause) -> onRemoval(value, cause)).build(path -> {
            var pathToStudy = rootDirectory.resolve(path);
            // Both sides are normalized before comparing, so a key such as "../x" that resolves
            // outside the root is rejected; Path.startsWith compares whole name elements, so a
            // sibling like "/data2" does not pass for root "/data".
            var normalizedRoot = rootDirectory.toAbsolutePath().normalize();
            if (!pathToStudy.toAbsolutePath().normalize().startsWith(normalizedRoot)) {
                log.error("Path is outside of root directory: {}", path);
                // Gives the same message as a missing path, so callers see no difference between
                // the two cases.
                throw new PluginException("File or directory not found");
            }
            if (!pathToStudy.toFile().exists()) {
                log.error("File or directory not found: {}", pathToStudy.toAbsolutePath());
                throw new PluginException("File or directory not found");
            }
            if (pathToStudy.toFile().isDirectory())
                return getStudyFromDirectoryFiles(pathToStudy);
            return Collections.singletonList(getStudyFromSingleFile(pathToStudy));
        });
    }

    /**
     * Runs for every removal cause, including the explicit invalidations in getStudiesBy and
     * removeStudy; value is the evicted List<Study>.
     */
    private void onRemoval(Object value, RemovalCause cause) {
        FilePathByUidCache.getInstance().removeImagesOf(value);
        log.debug("Cache cleaned up, reason: {}, record(s) remaining: {}", cause, studiesByPath.estimatedSize());
    }

    /**
     * Uses fresh side maps, so series and images from other loads never mix in; an empty result
     * means the file was a directory record, which is rejected here.
     */
    private Study getStudyFromSingleFile(Path pathToStudy) {
        final Map<String, Series> seriesByUID = new HashMap<>();
        final Map<Series, Set<Image>> imagesBySeries = new HashMap<>();
        final Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        Optional<Study> studyOpt = parseDicomFileToStudy(pathToStudy, seriesByStudy, seriesByUID, imagesBySeries);
        if (studyOpt.isEmpty()) {
            log.error("Unsupported file (DICOMDIR): {}", pathToStudy);
            throw new PluginException("DICOMDIR files are not supported");
        }
        // Attaching happens only after parsing, because series and images are kept in the side
        // maps until then.
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        return studyOpt.get();
    }

    /**
     * Empty or missing modalities are skipped; the LinkedHashSet keeps first-seen order and drops
     * repeats.
     */
    private static void addSeriesAndCollectModalities(Study study, Series series, Set<String> modalities) {
        study.addSeries(series);
        final String sModality = series.getAttribute(Tags.MODALITY, String.class);
        if (StringUtils.isNotEmpty(sModality)) {
            modalities.add(sModality);
        }
    }

    private void addImagesAndSeriesToStudiesSorted(Map<Study, Set<Series>> seriesByStudy,
                                                     Map<Series, Set<Image>> imagesBySeries) {
        // Images are sorted before attaching, so when two files carry the same image UID the one
        // sorted first is kept and each later one is only logged.
        imagesBySeries.forEach((series, images) ->
                images.stream()
                        .sorted(byInstanceAcquisitionAndSOPInstanceNumbers)
                        .forEach(image -> {
                            if (series.hasImage(image.getUid())) {
                                final Image other = series.getImage(image.getUid());
                                log.warn("Ignoring {}: same UIDs already seen in {}",
                                        image.getAttribute(PATH_TO_FILE),
                                        other.getAttribute(PATH_TO_FILE));
                            } else
                                series.addImage(image);
                        })
        );
        // Series are added in series-number order; the joined modalities overwrite the study
        // MODALITY copied from its first file, e.g. series with CT, CT and PR give "CT,PR", and no
        // modalities give "".
        seriesByStudy.forEach((seriesStudy, seriesList) -> {
            final LinkedHashSet<String> seriesModalities = new LinkedHashSet<>();
            seriesList.stream()
                    .sorted(bySeriesNumber)
                    .forEach(series -> addSeriesAndCollectModalities(seriesStudy, series, seriesModalities));
            seriesStudy.setAttribute(Tags.MODALITY, String.join(",", seriesModalities));
        });
    }

    /**
     * Returns empty only for a media storage directory file; otherwise builds the study from this
     * file's attributes and registers the file's own image. If the reader yields no object, the
     * study UID lookup is empty and the DicomException path ends in PluginException.
     */
    private Optional<Study> parseDicomFileToStudy(Path pathToFile, Map<Study, Set<Series>> seriesByStudy,
                                         Map<String, Series> seriesByUID, Map<Series, Set<Image>> imagesBySeries) {
        try (InputStream dicomInput = Files.newInputStream(pathToFile, StandardOpenOption.READ)) {
            DicomObject dicom = new CustomDicomReader().customRead(dicomInput, false).getDicomObject();
            DicomObject dicomMetaInfo = null;

            if (dicom != null) {
                dicomMetaInfo = dicom.getFileMetaInformation();
                // The SOP class is read from the file meta information, not from the main data
                // set.
                final String sopClass = get(0x00020002, dicomMetaInfo).orElse(null);
                if (SOPClass.MediaStorageDirectoryStorageUID.getValue().equals(sopClass)) {
                    return Optional.empty();
                }
            }

            String studyId = get(0x0020000D, dicom).orElseThrow(
                    () -> new DicomException("No StudyInstanceUID found in file " + pathToFile));

            // Must run before the Study is created, because the versioned UID becomes the study's
            // identity and the suffix source for parseImage.
            studyId = appendStudyVersionIfAlreadyExists(studyId, pathToFile);

            final Study study = new Study(studyId);

            // Study-level attributes come only from this first file of the study; missing values
            // become null, except PATIENT_ID, which becomes "".
            study.setAttribute(Tags.STUDY_DATE, getDateFormatted(dicom, 0x00080020));
            study.setAttribute(Tags.STUDY_TIME, getTimeFormatted(dicom, 0x00080030));
            setAttribute(study, Tags.STUDY_DESCRIPTION, 0x00081030, dicom);
            setAttribute(study, Tags.STUDY_ID, 0x00200010, dicom);
            study.setAttribute(Tags.PATIENT_ID, get(0x00100020, dicom).orElse(""));
            study.setAttribute(Tags.PATIENT_NAME, getPatientNameFriendly(dicom));
            study.setAttribute(Tags.PATIENT_BIRTH_DATE, getDateFormatted(dicom, 0x00100030));
            setAttribute(study, Tags.PATIENT_SEX, 0x00100040, dicom);
            setAttribute(study, Tags.MODALITY, 0x00080060, dicom);
            study.setAttribute(Tags.INSTANCE_NUMBER, getIntegerString(0x00200013, dicom));
            study.setAttribute(Tags.ACCESSION_NUMBER, get(0x00080050, dicom).orElse(null));
            // The lambda below can only capture an effectively final variable, and dicomMetaInfo
            // is reassigned above.
            final DicomObject finalDicomMetaInfo = dicomMetaInfo;
            // Sending AE title, falling back to the source AE title
            study.setAttribute(Tags.SOURCE_AE_TITLE,
                    get(0x00020017, dicomMetaInfo)
                            .orElseGet(() -> get(0x00020016, finalDicomMetaInfo).orElse(null)));

            parseImage(study, pathToFile, seriesByStudy, seriesByUID, imagesBySeries, dicom);
            return Optional.of(study);
        } catch (IOException | DicomException e) {
            log.error("Failed to parse DICOM file {}", pathToFile);
            throw new PluginException("Failed to parse DICOM file", e);
        }
    }

    private static String getPatientNameFriendly(DicomObject dicom) {
        // Caret component separators become spaces and the ends are trimmed, so "A^B^^" becomes "A
        // B".
        return get(0x00100010, dicom).map(name -> name.replace('^', ' ').trim()).orElse(null);
    }

    private static String getTimeFormatted(DicomObject dicom, int timeAttribute) {
        return get(timeAttribute, dicom).map(DicomDateAndTime::formatDicomTime).orElse(null);
    }

    private static String getDateFormatted(DicomObject dicom, int dateAttribute) {
        return get(dateAttribute, dicom).map(DicomDateAndTime::formatDicomDate).orElse(null);
    }

    /**
     * Compares against every UID in every cached list; the path being loaded is absent from the
     * map during its own load, because getStudiesBy invalidates it first. With "1.2" and "1.2!1"
     * cached, a new "1.2" becomes "1.2!2".
     */
    private String appendStudyVersionIfAlreadyExists(String studyId, Path pathToStudy) {
        HashSet<String> currentIds = studiesByPath.asMap().values().parallelStream()
                .flatMap(Collection::stream)
                .map(Element::getUid)
                .collect(Collectors.toCollection(HashSet::new));

        if (currentIds.contains(studyId)) {
            int version = 1;
            String versionedId = studyId + "!" + version;
            while (currentIds.contains(versionedId)) {
                version++;
                versionedId = studyId + "!" + version;
            }
            studyId = versionedId;
            log.debug("Study at '{}' is duplicate of another one, marking as {}", pathToStudy.toAbsolutePath(), studyId);
        }
        return studyId;
    }

    private static void setAttribute(Element object, Tags tag, int attribute, DicomObject dicom) {
        object.setAttribute(tag, get(attribute, dicom).orElse(null));
    }

    /**
     * Unlike setAttribute, a value that fails integer parsing is logged with the file path and
     * stored as null.
     */
    private static void setAttributeInt(Element object, Tags tag, int attribute, DicomObject dicom, Path pathForLogs) {
        object.setAttribute(tag, getInteger(attribute, dicom, pathForLogs).orElse(null));
    }

    /**
     * Files are grouped by study UID with any "!n" removed, so every file of a study lands in the
     * same Study even after it was versioned. The first file of a study is read again inside
     * parseDicomFileToStudy to build the Study; later files reuse the already read object and go
     * straight to parseImage.
     */
    private Collection<Study> getStudyFromPaths(List<Path> files) {
        final Map<String, Series> seriesByUID = new HashMap<>();
        final Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        final Map<Series, Set<Image>> imagesBySeries = new HashMap<>();
        final Map<String, Study> studiesByNotVersionedUID = new HashMap<>();

        for (final Path dicomFile : files) {
            try (InputStream dicomInput = Files.newInputStream(dicomFile, StandardOpenOption.READ)) {
                final DicomObject dicom = new CustomDicomReader().customRead(dicomInput, false).getDicomObject();
                // A file with no study UID gets key ""; unless a study is already stored under "",
                // it goes to parseDicomFileToStudy, which skips directory records and fails on any
                // other file.
                final String imageStudyUID = discardStudyVersion(get(0x0020000D, dicom).orElse(""));
                if (studiesByNotVersionedUID.containsKey(imageStudyUID)) {
                    parseImage(studiesByNotVersionedUID.get(imageStudyUID), dicomFile, seriesByStudy, seriesByUID, imagesBySeries, dicom);
                } else {
                    final Optional<Study> otherStudyOpt = parseDicomFileToStudy(dicomFile, seriesByStudy, seriesByUID, imagesBySeries);
                    if (otherStudyOpt.isPresent()) {
                        var otherStudy = otherStudyOpt.get();
                        studiesByNotVersionedUID.put(discardStudyVersion(otherStudy.getUid()), otherStudy);
                    } else {
                        log.debug("Ignoring DICOMDIR file {}", dicomFile);
                    }
                }
            } catch (DicomException | IOException e) {
                log.error("Failed to parse DICOM file {}", dicomFile.toAbsolutePath());
                throw new PluginException("Failed to parse DICOM file", e);
            }
        }
        // Attaching runs once after all files, so images from any file order end up sorted within
        // their series.
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        // HashMap values, so the order of the returned studies is unspecified.
        return studiesByNotVersionedUID.values();
    }

    private List<Study> getStudyFromDirectoryFiles(Path pathToStudiesDir) {
        // Only regular files are kept, sorted by their last name element, which fixes the order in
        // which the first file of each study is met.
        try (final Stream<Path> paths = Files.walk(pathToStudiesDir, maxDepth + 1)) {
            final List<Path> dicomFiles = paths.filter(x -> x.toFile().isFile())
                    .sorted(Comparator.comparing(Path::getFileName))
                    .toList();
           if (!dicomFiles.isEmpty())
               return new ArrayList<>(getStudyFromPaths(dicomFiles));
        } catch (IOException e) {
            log.error("Failed to parse " + pathToStudiesDir, e);
        }

        log.error("No DICOM files found under {}", pathToStudiesDir);
        throw new PluginException("No DICOM files found");
    }

    private static String discardStudyVersion(String uid) {
        return VERSION_OF_DUPLICATE_STUDY.matcher(uid).replaceAll("");
    }

    /**
     * Returns the "!n" suffix with its '!', or "" for an unversioned UID.
     */
    private String getVersionSuffix(String uid) {
        Matcher m = VERSION_OF_DUPLICATE_STUDY.matcher(uid);
        if (m.find())
            return m.group();
        return "";
    }

    private void parseImage(Study study, Path imageFilePath, Map<Study, Set<Series>> seriesByStudy,
                            Map<String, Series> seriesByUID, Map<Series, Set<Image>> imagesBySeries, DicomObject dicom)
            throws DicomException {
        String imageId = get(0x00080018, dicom)
                .orElseThrow(() -> new DicomException("No SOPInstanceUID found in file " + imageFilePath));
        String seriesId = get(0x0020000E, dicom).orElseThrow(
                () -> new DicomException("No SeriesInstanceUID found in file " + imageFilePath));

        // Suffixing series and image UIDs keeps a versioned study's keys apart from the original's
        // in seriesByUID and FilePathByUidCache, e.g. study "1.2!1" and series "3.4" give "3.4!1".
        var versionSuffix = getVersionSuffix(study.getUid());
        imageId += versionSuffix;
        seriesId += versionSuffix;

        setLatestStudyReceivedDate(study, imageFilePath);

        // seriesByUID is shared across all studies of one load, so the same series UID yields one
        // Series object even under two studies.
        Series series = seriesByUID.computeIfAbsent(seriesId, Series::new);

        final Set<Series> studySeries = seriesByStudy.computeIfAbsent(study, createSeriesSet);
        studySeries.add(series);
        // Series attributes are filled only while the series has no MODALITY attribute, normally
        // from the first file of that series.
        if (series.getAttribute(Tags.MODALITY) == null) {
            setAttribute(series, Tags.MODALITY, 0x00080060, dicom);
            setAttribute(series, Tags.SERIES_DESCRIPTION, 0x0008103E, dicom);
            setAttributeInt(series, Tags.SERIES_NUMBER, 0x00200011, dicom, imageFilePath);
        }

        final Image image = new Image(imageId);
        if (dicom != null) {
            setAttribute(image, Tags.TRANSFER_SYNTAX_UID, 0x00020010, dicom.getFileMetaInformation());
        }
        setAttribute(image, Tags.SOP_CLASS_UID, 0x00080016, dicom);
        image.setAttribute(Tags.INSTANCE_NUMBER, getIntegerString(0x00200013, dicom));
        image.setAttribute(StudyBuilder.ACQUISITION_NUMBER, getIntegerString(0x00200012, dicom));

        setAttributeInt(image, Tags.NUMBER_OF_FRAMES, 0x00280008, dicom, imageFilePath);
        setAttributeInt(image, Tags.BITS_STORED, 0x00280101, dicom, imageFilePath);
        image.setAttribute(PATH_TO_FILE, imageFilePath);

        final Set<Image> images = imagesBySeries.computeIfAbsent(series, createImagesSet);
        images.add(image);
        // The key uses the study's versioned UID, matching the UIDs that removeImagesOf rebuilds
        // from the model.
        FilePathByUidCache.getInstance().put(new ComposedImageUid(study.getUid(), seriesId, imageId), imageFilePath);
    }

    /**
     * Keeps the newest file last-modified time across the study's images, stored as a UTC string;
     * when that time cannot be read the attribute is left unchanged.
     */
    private void setLatestStudyReceivedDate(Study study, Path imageFilePath) {
        String currentReceivedDate = study.getAttribute(Tags.STUDY_RECEIVED_DATE, String.class);
        try {
            Instant imageLastModified = Files.getLastModifiedTime(imageFilePath).toInstant();
            if (StringUtils.isNotEmpty(currentReceivedDate)) {
                Instant latestStudyReceivedDate = LocalDateTime.parse(currentReceivedDate, dateTimeFormatter).toInstant(ZoneOffset.UTC);
                if (latestStudyReceivedDate.isBefore(imageLastModified)) {
                    study.setAttribute(Tags.STUDY_RECEIVED_DATE, dateTimeFormatter.format(imageLastModified));
                }
            } else {
                study.setAttribute(Tags.STUDY_RECEIVED_DATE, dateTimeFormatter.format(imageLastModified));
            }
        } catch (IOException e) {
            log.warn("Failed to get last modified time of dicom file: " + imageFilePath + ". STUDY_RECEIVED_DATE might have wrong value.", e);
        }
    }

    /**
     * A zero-length element counts as absent, so a tag present but empty yields empty from get and
     * null from the setters.
     */
    private static DataElement getNotEmptyDataElement(int attributeId, DicomObject dicom) {
        DataElement elem;
        if ((elem = dicom.getDataElement(attributeId)) == null) {
            return null;
        }
        final int len = elem.getValueLength();
        return (len > 0 ? elem : null);
    }

    private static Optional<String> get(int attributeId, DicomObject dicom) {
        if (dicom != null) {
            DataElement elem = getNotEmptyDataElement(attributeId, dicom);
            if (elem != null) {
                // Only the first value of a multi-valued element is returned.
                return Optional.of(elem.getString(0, true));
            }
        }
        return Optional.empty();
    }

    private static Optional<Integer> getInteger(int attributeId, DicomObject dicom, Path pathForLogs) {
        try {
            DataElement elem = getNotEmptyDataElement(attributeId, dicom);
            if (elem != null) {
                return Optional.of(elem.getInteger(0));
            }
        } catch (DicomException | NumberFormatException e) {
            log.warn(String.format(ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING, " integer", attributeId, pathForLogs), e);
        }
        return Optional.empty();
    }

    private static String getIntegerString(int attributeId, DicomObject dicom) {
        if (dicom != null) {
            DataElement elem = getNotEmptyDataElement(attributeId, dicom);
            if (elem != null) {
                return normalizeIntegerString(elem.getString(0, true));
            }
        }
        return null;
    }

    /**
     * Canonicalizes decimal strings, e.g. "0012" becomes "12"; text that Integer.parseInt rejects,
     * including out-of-int-range numbers, becomes null.
     */
    private static String normalizeIntegerString(String value) {
        try {
            int intValue = Integer.parseInt(value);
            return String.format("%d", intValue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Invalidates the whole cache entry that holds the study, so every other study loaded from the
     * same path is dropped too, and onRemoval clears their image paths. Matching uses the exact,
     * possibly versioned, UID.
     */
    void removeStudy(Study studyToRemove) {
        var studyKey = studiesByPath.asMap().entrySet().stream()
                .filter(entry -> entry.getValue().stream().anyMatch(storedStudy -> storedStudy.getUid().equals(studyToRemove.getUid())))
                .map(Map.Entry::getKey)
                .findFirst();
        studyKey.ifPresent(studiesByPath::invalidate);
    }

    List<Study> getStudiesBy(String studyPath) throws ExecutionException {
        // Invalidating first forces a fresh parse on every call, and the synchronous removal
        // listener clears the old image paths before the reload adds new ones.
        studiesByPath.invalidate(studyPath);

        return studiesByPath.get(studyPath);
    }

    /**
     * Looks only at cached lists and needs an exact UID match, "!n" suffix included; if several
     * cached studies match, which one is returned is not fixed.
     */
    Optional<Study> getByUid(String studyUid) {
        return studiesByPath.asMap().values().parallelStream()
                .flatMap(Collection::stream)
                .filter(storedStudy -> storedStudy.getUid().equals(studyUid))
                .findFirst();
    }
}
