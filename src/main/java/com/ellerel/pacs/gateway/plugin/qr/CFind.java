/*
 * Answers study searches and single-study structure lookups against one remote DICOM storage
 * described by cfg. A search opens an association through MultiCFindSCU, sends one identifier at
 * study or series level, and drops datasets whose Patient ID fails the restriction list. It then
 * folds the remaining rows into one Study per Study Instance UID and returns them newest first. A
 * single-study lookup validates the UID and runs either one instance-level query or a study,
 * series and instance cascade through makeDcm4CheQR, building a Study, Series and Image tree. A
 * study that is found is handed to the cache together with the session id.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.scu.AssociationResult;
import com.archimed.dicom.scu.CFindItemResult;
import com.archimed.dicom.scu.CFindSCUFactory;
import com.archimed.dicom.scu.MultiCFindResult;
import com.archimed.dicom.scu.MultiCFindSCU;
import com.archimed.dicom.scu.SCUException;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dcm4che2.data.VR;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The overloads without ExtraParameters pass an empty restriction list and, for study lookups, an
 * empty session id. The overloads with ExtraParameters derive both values from it.
 */
public class CFind extends CBasic implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(CFind.class);
    /**
     * Splits the modality lists that getModality builds. The pattern must match the ", " separator
     * used by String.join, or existing entries would not be recognised and would be appended
     * again.
     */
    private static final Pattern REGEX = Pattern.compile(", ");
    /**
     * Supplies the remote endpoint, charsets, truncation limits and duplicate mode to every query.
     * It is set once in the constructor and only read afterwards.
     */
    private final PluginConfiguration cfg;

    public CFind(PluginConfiguration cfg) {
        this.cfg = cfg;
        setLogger();
    }

    /**
     * Returns the value of the first filter keyed by Study Instance UID, converted with toString.
     * When no such filter exists it returns the empty string, which getStudy then checks with
     * isBadUid.
     */
    private static String getStudyUid(Query query) {
        Map<Integer, Object> filters = query.getFilters();
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
                return item.getValue().toString();
            }
        }

        return "";
    }

    /**
     * Searches studies using the provided query and list of restricted patient IDs.
     *
     * @param query The search query containing filters and fields
     * @param extraParameters The extra parameters for the study
     * @return The Studies collection
     */
    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // Restrictions come from getRestrictedPatientIds, so the same query can yield fewer
        // studies for a caller with a restriction list.
        return findStudies(query, getRestrictedPatientIds(extraParameters));
    }

    public Collection<Study> findStudies(Query query) {
        // The list is empty but not null, so the identifier still requests Patient ID as a return
        // key. getDicomObjectWithFiltersAndFields only tests the list for null.
        return findStudies(query, new ArrayList<>());
    }

    /**
     * Searches study using the provided study UID and list of restricted patient IDs.
     *
     * @param uid study UID
     * @param fields fields to return
     * @param extraParameters The extra parameters for the study
     * @return Study
     */
    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        // getStudy may return null, which becomes an empty Optional. A bad UID or a failed patient
        // check throws instead of returning empty.
        return Optional.ofNullable(getStudy(uid, fields, getRestrictedPatientIds(extraParameters),
                getSessionId(extraParameters)));
    }

    public Optional<Study> findStudy(String uid, Collection<Integer> fields) {
        // An empty list skips checkPatientRestriction entirely. The empty session id is passed on
        // to the cache unchanged.
        return Optional.ofNullable(getStudy(uid, fields, new ArrayList<>(), ""));
    }

    /**
     * Searches study using the provided query and list of restricted patient IDs.
     *
     * @param query The search query containing filters and fields
     * @param extraParameters The extra parameters for the study
     * @return Study
     */
    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // The UID is read from the query filters, and the query's fields double as the return
        // keys.
        return Optional.ofNullable(getStudy(getStudyUid(query), query.getFields(), getRestrictedPatientIds(extraParameters),
                getSessionId(extraParameters)));
    }

    public Optional<Study> findStudy(Query query) {
        return Optional.ofNullable(getStudy(getStudyUid(query), query.getFields(), new ArrayList<>(), ""));
    }

    /**
     * Searches studies using the provided query and list of restricted patient IDs.
     *
     * @param query The search query containing filters and fields
     * @param patientIds List of restricted patient IDs for filtering
     * @return Collection of Study objects.
     * @throws QRPluginException If an error occurs during the search operation.
     */
    private Collection<Study> findStudies(Query query, List<String> patientIds) {
        // The nanoTime suffix gives each call its own key for reserving a local AE title. The same
        // key frees that title in the finally block.
        String id = "C-FIND" + System.nanoTime();
        String localAet = getCFindAeTitle(id, cfg);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID:{}, local AET:{} by filters:{}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), localAet, CommonUtil.filtersToHex(query.getFilters()),
                    CommonUtil.fieldsToHex(query.getFields()), patientIds);
        }

        // The SCU is created outside the try block so that the finally block can always reach it
        // to release it.
        MultiCFindSCU scu = CFindSCUFactory.createMultiCFindSCU(cfg.getRemoteHost(), cfg.getRemotePort(),
                cfg.getRemoteAET(), localAet);

        try {
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            // A rejected association throws before any find is sent. The exception still passes
            // through the catch blocks below, and the finally block still runs.
            if (!associationResult.isAccepted()) {
                LOG.error("Association not accepted for storageID:{}, local AET:{} by filters:{}, fields:{}, config:{}",
                        cfg.getId(), localAet, CommonUtil.filtersToHex(query.getFilters()),
                        CommonUtil.fieldsToHex(query.getFields()), cfg);
                throw new QRPluginException("Association not accepted");
            }

            // Boolean.TRUE.equals treats a null setting as false, so the series level is the
            // default.
            if (Boolean.TRUE.equals(cfg.getStudyLevelRequest())) {
                return findStudiesByLevel(scu, query, patientIds, Level.STUDY, cfg);
            } else  {
                return findStudiesByLevel(scu, query, patientIds, Level.SERIES, cfg);
            }
        } catch (UserFriendlyException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find studies for storageID:{}, local AET:{} by filters:{}, fields:{}, config:{}",
                    cfg.getId(), localAet, CommonUtil.filtersToHex(query.getFilters()),
                    CommonUtil.fieldsToHex(query.getFields()), cfg);
            throw new QRPluginException("Failed to find studies", e);
        } finally {
            // This runs on success and on every failure, so the AE title reservation and the
            // association never outlive the call.
            removeCFindAeTitle(id, cfg);
            scuRelease(scu);
        }
    }

    /**
     * Release errors are only logged. A failure here therefore cannot replace the search result or
     * the exception already thrown from findStudies.
     */
    private static void scuRelease(MultiCFindSCU scu) {
        try {
            scu.release();
        } catch (Exception e) {
            LOG.error("MultiCFindSCU release failed with error", e);
        }
    }

    /**
     * The builder reports filters it cannot translate before any tag is added, and such a query
     * fails as a whole. Otherwise each add step contributes the matching keys for its attribute,
     * and the source AE title tag comes from configuration.
     */
    private static Map<Integer, Object> getFilters(PluginConfiguration cfg,
                                                Level level,
                                                Map<Integer, Object> filters) {

        StudiesSearchParametersBuilder requestBuilder = new StudiesSearchParametersBuilder(level, cfg);
        requestBuilder.setFilters(filters);
        if (requestBuilder.hasNotImplemented()) {
            throw new QRPluginException("Failed to find studies");
        }

        return requestBuilder.setStrict()
                .addStudyUid()
                .addModality()
                .addDate()
                .addPatientName()
                .addPatientID()
                .addAccessionNumber()
                .addDescription()
                .addSourceAET(cfg.getSourceAeTitleTag())
                .getParams();
    }

    /**
     * fields must be modifiable, because Study Instance UID is appended to the caller's list in
     * place. findStudiesByLevel later passes that same list to setMappedStudy.
     */
    private DicomObject getDicomObjectWithFiltersAndFields(Map<Integer, Object> filters, List<Integer> fields,
                                                           List<String> patientIds, Level level, PluginConfiguration cfg)
            throws DicomException {
        DicomObject identifier = new DicomObject();
        identifier.setString(0x00080052, level.toString(), 0); // Query/Retrieve Level
        // The charset is set again after the params loop, because a Specific Character Set entry
        // in params, such as a null return key, would overwrite this value.
        identifier.set(0x00080005, cfg.getSearchCharset()); // Specific Character Set

        // set filters
        Map<Integer, Object> params = getFilters(cfg, level, filters);

        //  always need retrieve StudyUID
        if (!fields.contains(Tags.STUDY_INSTANCE_UID)) {
            fields.add(Tags.STUDY_INSTANCE_UID);
        }

        //  collect tags: request tags + internal tags
        Collection<Integer> tagList = AttributeResolver.resolveTags(fields,
                AttributeResolver.getAllLevelAttributes(), cfg);

        // always need retrieve modality in study level (Modalities in Study)
        if ((tagList.contains(Tags.MODALITIES_IN_STUDY) || tagList.contains(Tags.MODALITY)) &&
                level == Level.STUDY && !params.containsKey(0x00080061)) {
            params.put(0x00080061, null);
        }

        for (Integer tag : tagList) {
            if (!params.containsKey(tag)) {
                params.put(tag, null);
            }
        }
        // PatientID need for restricted patients validation
        if (patientIds != null && !params.containsKey(0x00100020)) {
            params.put(0x00100020, null);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Collected tags for query:{}", CommonUtil.filtersToHex(params));
        }

        for (Map.Entry<Integer, Object> entry : params.entrySet()) {
            identifier.set(entry.getKey(), entry.getValue());
        }
        // Restores the configured charset after the loop, as described above.
        identifier.set(0x00080005, cfg.getSearchCharset()); // Specific Character Set

        return identifier;
    }

    /**
     * This is a linear scan over the studies collected so far. It returns null for an empty UID or
     * for no match, and the caller then creates a new Study.
     */
    private static Study getExistingStudy(String uid, Collection<Study> studies) {
        if (!CommonUtil.isEmpty(uid)) {
            for (Study existingStudy : studies) {
                if (existingStudy.getUid().equals(uid)) {
                    return existingStudy;
                }
            }
        }

        return null;
    }

    /**
     * A series-level query returns one row per series, so the same Study UID repeats. Only the
     * first row resolves the study attributes, and later rows only add their modality. Any failure
     * is wrapped and escapes the stream, which aborts the whole search.
     */
    private static void setMappedStudy(PluginConfiguration cfg, DicomObject dataset, Collection<Integer> fields,
        MultiCFindSCU scu, Level level, Collection<Study> studies) {

        try {
            String uid = dataset.getString(0x0020000D, 0); // Study Instance UID
            Study study = getExistingStudy(uid, studies);
            if (study == null) {
                study = new Study(uid);
                AttributeResolver.resolveValues(study, dataset, fields,
                        AttributeResolver.getAllLevelAttributes(), cfg);
                studies.add(study);
            }
            // fields is the query's list, which already contains Study Instance UID after
            // getDicomObjectWithFiltersAndFields.
            if (fields.contains(Tags.MODALITIES_IN_STUDY) || fields.contains(Tags.MODALITY)) {
                updateModality(dataset, scu, level, study);
            }
        } catch (Exception e) {
            LOG.error("Failed to map result " );
            throw new QRPluginException("Failed to map result", e);
        }
    }

    /**
     * Appends the new modality to the comma separated list unless it is already there.
     *
     * @param oldModalities ie. "US, MR"
     * @param newModality ie. "CT"
     * @return expect result in form of "US, MR, CT"
     */
    private static String getModality(String oldModalities, String newModality) {
        // Examples: "" with "CT" gives "CT"; "US, MR" with "MR" gives "US, MR"; "US, MR" with "CT"
        // gives "US, MR, CT".
        if (oldModalities.isEmpty()) {
            return newModality;
        } else {
            List<String> modalities = new ArrayList<>(Arrays.asList(REGEX.split(oldModalities)));
            if (!modalities.contains(newModality)) {
                modalities.add(newModality);
            }
            return String.join(", ", modalities);
        }
    }

    /**
     * Updates the modality attributes of a Study object based on the response of a C-FIND SCU operation.
     *
     * @param data The DicomObject containing study data received from a C-FIND SCU operation.
     * @param scu The MultiCFindSCU object used to query series modalities when the result has none.
     * @param level The Level representing the current study level.
     * @param study The Study object to update with modality attributes.
     * @throws DicomException If there is an error accessing or processing DICOM data.
     */
    private static void updateModality(DicomObject data, MultiCFindSCU scu, Level level, Study study) throws DicomException {

        // At series level, each row carries one Modality value. It is merged into the study's
        // Modality attribute, so a study whose rows are CT, CT and MR ends up as "CT, MR".
        if (level == Level.SERIES) {
                String  newModality = CommonUtil.getString(data.get(0x00080060)); // Modality
            if (!newModality.isEmpty()){
                String modalities = CommonUtil.getString(study.getAttribute(Tags.MODALITY));
                study.setAttribute(Tags.MODALITY, getModality(modalities, newModality));
            }
            return;
        }
        Object modality = data.get(0x00080061); // Modalities in Study
        // If the storage filled Modalities in Study, its values are used. Otherwise an extra
        // series-level C-FIND runs on the same open association.
        if (modality != null && (! modality.toString().isEmpty())) {
            study.setAttribute(Tags.MODALITY, getMultipartAttributes(data, 0x00080061));
        }
        else {
            study.setAttribute(Tags.MODALITY, findStudyModality(scu, study.getUid()));
        }
    }

    /**
     * Retrieves multipart attributes of a DicomObject.
     *
     * @param data The DicomObject containing multipart attributes.
     * @param key The tag key representing the multipart attributes.
     * @return A concatenated string of multipart attributes.
     * @throws DicomException If there is an error accessing or processing DICOM data.
     */
    private static String getMultipartAttributes(DicomObject data, int key) throws DicomException {
        if (data == null) {
            return "";
        }

        // getSize gives the number of values stored under the tag. For example, two values CT and
        // MR are joined into "CT, MR".
        int size = data.getSize(key);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(data.getString(key, i));
        }

        return String.join(", ", items);
    }

    /**
     * This function process the C-FIND SCU operation at a specified level to retrieve studies.
     * The method filters studies based on restricted patient IDs, applies fields and filtering criteria,
     * and returns a list of Study objects matching the query, newest first.
     *
     * @param scu The MultiCFindSCU object used for executing the C-FIND SCU operations.
     * @param query The Query object representing the search query.
     * @param patientIds A list of restricted patient IDs to filter the studies.
     * @param level The Level representing the study level (STUDY, SERIES, etc.).
     * @param cfg The configuration object.
     * @return A collection containing Study objects matching the query and restrictions.
     * @throws DicomException If there is an error accessing or processing DICOM data.
     * @throws IOException If there is an I/O error while processing the query.
     * @throws SCUException If there is an error in the SCU (Service Class User) operation.
     */
    private Collection<Study> findStudiesByLevel(MultiCFindSCU scu, Query query, List<String> patientIds, Level level,
                                                 PluginConfiguration cfg) throws DicomException, IOException, SCUException {

        Map<Integer, Object> filters = query.getFilters();
        DicomObject identifier = getDicomObjectWithFiltersAndFields(filters, query.getFields(), patientIds, level, cfg);
        // A single executeFind returns every matching row, one per study or one per series
        // depending on the level.
        MultiCFindResult result = scu.executeFind(identifier);
        CFindItemResult[] results = result.getResults();
        LOG.debug("Find studiesCount: {} in level: {}", results.length, level);
        Collection<Study> studies = new ArrayList<>();

        // The restriction filter runs before mapping, so rows belonging to disallowed patients
        // never create a Study or trigger a modality query.
        Arrays.stream(results).map(CFindItemResult::getDataset)
                .filter((dataset) -> allowStudy(patientIds,
                        CommonUtil.getString(AttributeResolver.getTagValue(dataset, 0x00100020))))
                .forEach((dataset) -> setMappedStudy(cfg, dataset, query.getFields(), scu, level, studies));

        LOG.debug("Find studiesCount: {} in level: {} after restrictions apply and map", studies.size(), level);
        List<Study> list = new ArrayList<>(studies);
        // The sort is ascending by date and then time, and the reverse makes it newest first. A
        // study whose date converts to null sorts before all others ascending, so it ends up last.
        list.sort(CFind::compareDateTime);
        Collections.reverse(list);
        return list;
    }

    /**
     * A null-aware comparison: null ranks below any value, and two nulls are equal. It is generic
     * so that one helper serves both LocalDate and LocalTime.
     */
    private static <T> int compareDateTime(Comparable<T> a, Comparable<T> b) {
        int result = 0;
        if (a == null && b != null) {
            result = -1;
        }
        if (a != null && b == null) {
            result = 1;
        }
        if (a != null && b != null) {
            result = a.compareTo((T) b);
        }

        return result;
    }

    /**
     * Study Time is compared only when the dates compare equal. Two studies on the same day are
     * therefore ordered by time, and a missing time ranks lower.
     */
    private static int compareDateTime(Study a, Study b) {
        LocalDate date1 = CommonUtil.toLocalDate(CommonUtil.getString(a.getAttribute(Tags.STUDY_DATE)), "yyyy-MM-dd");
        LocalDate date2 = CommonUtil.toLocalDate(CommonUtil.getString(b.getAttribute(Tags.STUDY_DATE)), "yyyy-MM-dd");
        int result = compareDateTime(date1, date2);
        if (result == 0) {
            LocalTime time1 = CommonUtil.toLocalTime(CommonUtil.getString(a.getAttribute(Tags.STUDY_TIME)), "HH:mm:ss");
            LocalTime time2 = CommonUtil.toLocalTime(CommonUtil.getString(b.getAttribute(Tags.STUDY_TIME)), "HH:mm:ss");
            result = compareDateTime(time1, time2);
        }

        return result;
    }

    /**
     * Sends a series-level query restricted to one study, with an empty Modality return key. It
     * reuses the caller's association.
     */
    private static String findStudyModality(MultiCFindSCU scu, String studyUid) throws DicomException {
        DicomObject identifier = new DicomObject();
        identifier.setString(0x00080052, Level.SERIES.toString(), 0); // Query/Retrieve Level
        identifier.set(0x0020000D, studyUid); // Study Instance UID
        identifier.set(0x00080060, null); // Modality

        try {
            MultiCFindResult result = scu.executeFind(identifier);
            CFindItemResult[] results = result.getResults();
            // Collecting to a Set removes repeated modalities, but the order of the joined string
            // is not defined.
            return String.join(", ", Arrays.stream(results)
                    .map(CFindItemResult::getDataset)
                    .map((data) -> CommonUtil.getString(data.get(0x00080060)))
                    .collect(Collectors.toSet()));
        } catch (Exception e) {
            // A failure here yields an empty modality instead of failing the search, so the study
            // is still returned.
            LOG.error("Failed to find modalities in study:{}", studyUid, e);
            return "";
        }
    }

    /**
     * Fetches the whole study in one image-level query. Series and instance numbers are requested
     * for sorting, and Series and SOP Instance UIDs are requested to build the tree.
     */
    private Study getStudyInstanceLevelRequest(String studyUid, Collection<Integer> fields, List<String> patientIds) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(0x0020000D, studyUid); // Study Instance UID

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(0x00080005); // Specific Character Set
        returnKeys.add(0x00080020); // Study Date
        returnKeys.add(0x00200011); // Series Number
        returnKeys.add(0x00200013); // Instance Number
        returnKeys.add(0x0020000E); // Series Instance UID
        returnKeys.add(0x00080018); // SOP Instance UID

        returnKeys.addAll(AttributeResolver.resolveTags(fields, AttributeResolver.getAllLevelAttributes(), cfg));

        List<org.dcm4che2.data.DicomObject> items = makeDcm4CheQR(cfg, DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys,
                returnKeys);
        int limit = cfg.getRequestStructureInEveryLevelEqualInst();
        // If the row count exactly equals the configured limit, the answer is treated as possibly
        // truncated. The study is then rebuilt by the per-level cascade from the first row. For
        // example, with a limit of 500, 500 rows trigger the cascade, while 499 rows are used
        // directly.
        if (cfg.isRequestStructureInEveryLevel() && (limit > 0) && (limit == items.size())) {
            return getUpdatedStudyLevelResult(items.get(0), studyUid, fields, patientIds);
        }

        // The rows are ordered by series number and then instance number, so series and images are
        // added in that order.
        items = items.stream()
                .sorted(Comparator
                .comparing(CFind::getSeriesNumber)
                .thenComparing(CFind::getImageNumber))
                .collect(Collectors.toList());
        if (!items.isEmpty()) {
            return collectStudyInstanceResults(items, fields, patientIds);
        }

        // No instance matched. getStudy logs a warning, and the public methods return an empty
        // Optional.
        return null;
    }

    /**
     * Runs the study-level step of the cascade. Only the first row is used, and the series and
     * instance levels are filled by getUpdatedStudyLevelResult.
     */
    private Study getStudyLevelRequest(String studyUid, Collection<Integer> fields, List<String> patientIds) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(0x0020000D, studyUid); // Study Instance UID

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(0x00080005); // Specific Character Set
        returnKeys.add(0x0020000D); // Study Instance UID
        returnKeys.add(0x00100020); // Patient ID

        returnKeys.addAll(AttributeResolver.resolveTags(fields, AttributeResolver.STUDY_LEVEL_ATTRIBUTES, cfg));

        List<org.dcm4che2.data.DicomObject> items = makeDcm4CheQR(cfg, DcmQR.QueryRetrieveLevel.STUDY, matchingKeys,
                returnKeys);
        if (!items.isEmpty()) {
            return getUpdatedStudyLevelResult(items.get(0), studyUid, fields, patientIds);
        }
        return null;
    }

    private Study getUpdatedStudyLevelResult(org.dcm4che2.data.DicomObject item, String studyUid,
                                             Collection<Integer> fields, List<String> patientIds) {
        // The default charset is applied before values are resolved. The resulting charset is then
        // passed down as the fallback for the series and instance rows.
        setCharacterSet(item, cfg.getStructureResultCharset());
        // The restriction check runs before any further queries, so a disallowed study costs no
        // series or instance requests.
        checkPatientRestriction(item, patientIds, studyUid);
        Study study = new Study(studyUid);
        AttributeResolver.resolveValues(study, item, fields, AttributeResolver.STUDY_LEVEL_ATTRIBUTES, cfg);
        updateSeriesLevelRequest(study, fields, item.getString(0x00080005, ""));

        return study;
    }

    /**
     * Sends one series-level query and then one instance-level query per series, so a study with N
     * series costs N + 1 requests.
     */
    private void updateSeriesLevelRequest(Study study, Collection<Integer> fields, String characterSet) {
        String studyUid = study.getUid();
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(0x0020000D, studyUid); // Study Instance UID

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(0x00080005); // Specific Character Set
        returnKeys.add(0x0020000E); // Series Instance UID
        returnKeys.add(0x00200011); // Series Number
        returnKeys.add(0x00080060); // Modality

        returnKeys.addAll(AttributeResolver.resolveTags(fields, AttributeResolver.SERIES_LEVEL_ATTRIBUTES, cfg));

        List<org.dcm4che2.data.DicomObject> items = makeDcm4CheQR(cfg, DcmQR.QueryRetrieveLevel.SERIES, matchingKeys,
                returnKeys);

        // Series are added to the study in ascending series-number order.
        items = items.stream().sorted(Comparator.comparing(CFind::getSeriesNumber)).collect(Collectors.toList());
        items.forEach((item) -> {
            setCharacterSet(item, characterSet);
            Series series = new Series(item.getString(0x0020000E, ""));
            AttributeResolver.resolveValues(series, item, fields, AttributeResolver.SERIES_LEVEL_ATTRIBUTES, cfg);
            updateInstanceLevelRequest(studyUid, series, fields, characterSet);
            study.addSeries(series);
        });
        // The modality is rebuilt from the series, and it is overwritten only when at least one
        // series has a non-empty modality.
        if (fields.contains(Tags.MODALITIES_IN_STUDY) || fields.contains (Tags.MODALITY)) {
            updateStudyWithModality(study);
        }
    }

    /**
     * Lists the instances of one series. If the storage cut the answer at the configured limit, it
     * queries the missing numbers one at a time.
     */
    private void updateInstanceLevelRequest(String studyUid, Series series, Collection<Integer> fields,
                                                   String characterSet) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(0x0020000D, studyUid); // Study Instance UID
        matchingKeys.put(0x0020000E, series.getUid()); // Series Instance UID

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(0x00080005); // Specific Character Set
        returnKeys.add(0x00080018); // SOP Instance UID
        returnKeys.add(0x00200013); // Instance Number

        returnKeys.addAll(AttributeResolver.resolveTags(fields, AttributeResolver.IMAGE_LEVEL_ATTRIBUTES, cfg));

        List<org.dcm4che2.data.DicomObject> items = makeDcm4CheQR(cfg, DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys,
                returnKeys);

        items = items.stream().sorted(Comparator.comparing(CFind::getImageNumber)).collect(Collectors.toList());

        // Example: with a limit of 3 and returned numbers 1, 3 and 4, number 2 is queried as a
        // gap. Then numbers 5, 6 and so on are queried until one returns nothing.
        int count = items.size();
        // the storage truncated the result: query the gaps and the instances after the last one one by one
        if (cfg.getRequestStructureInstanceLevelResultLimit() > 0 &&
                count == cfg.getRequestStructureInstanceLevelResultLimit()) {
            Set<Integer> missingInstanceNumbers = getMissingInstances(items);
            for (Integer instanceNumber : missingInstanceNumbers) {
                items.addAll(findSeriesInstanceNumber(matchingKeys, returnKeys, instanceNumber));
            }

            // count - 1 points at the last row of the original sorted answer. Rows appended by the
            // gap queries sit after it, so the tail scan continues from the highest number the
            // storage returned.
            int lastInstanceNumber = getInstanceNumber(items.get(count - 1));
            // The loop stops at the first number with no match. Instances lying beyond a missing
            // number after the tail are not fetched.
            while (true) {
                lastInstanceNumber++;
                List<org.dcm4che2.data.DicomObject> foundItems = findSeriesInstanceNumber(matchingKeys, returnKeys,
                        lastInstanceNumber);
                items.addAll(foundItems);
                if (foundItems.isEmpty()) {
                    break;
                }
            }

            // Gap rows were appended after higher numbers and need re-sorting. Tail rows are
            // appended in increasing number order.
            if (!missingInstanceNumbers.isEmpty()) {
                items = items.stream().sorted(Comparator.comparing(CFind::getImageNumber)).collect(Collectors.toList());
            }
        }

        setInstancesInSeries(items, fields, series, characterSet);
    }

    /**
     * Returns the numbers from 1 to the last one that no row carries, in ascending order. Rows 1,
     * 3 and 4 give {2}. A last number of 1 or lower gives an empty set, and rows whose number
     * reads as 0 remove nothing.
     */
    private Set<Integer> getMissingInstances(List<org.dcm4che2.data.DicomObject> items) {
        int lastInstanceNumber = getInstanceNumber(items.get(items.size() - 1));
        Set<Integer> missingNumbers = new LinkedHashSet<>();
        if (lastInstanceNumber <= 1) {
            return missingNumbers;
        }

        for (int i = 1; i <= lastInstanceNumber; i++) {
            missingNumbers.add(i);
        }

        for (org.dcm4che2.data.DicomObject item : items) {
            missingNumbers.remove(getInstanceNumber(item));
        }

        return missingNumbers;
    }

    private int getInstanceNumber(org.dcm4che2.data.DicomObject item) {
        try {
            // A missing tag parses as "0". A non-numeric value is logged and also yields 0, which
            // findSeriesInstanceNumber then skips.
            return Integer.parseInt(item.getString(0x00200013, "0"));
        } catch (Exception e) {
            LOG.error("Failed to get instance number from storage ID:{}, item:{}", cfg.getId(), item, e);
            return 0;
        }
    }

    /**
     * Writes Instance Number into the caller's matchingKeys, so every later query from the same
     * map matches the most recent number. A number of 0 or less returns an empty list without
     * querying, which also ends the tail loop.
     */
    private List<org.dcm4che2.data.DicomObject> findSeriesInstanceNumber(Map<Integer, Object> matchingKeys,
                                                                         Set<Integer> returnKeys,
                                                                         int lastInstanceNumber) {
        if (lastInstanceNumber > 0) {
            matchingKeys.put(0x00200013, String.valueOf(lastInstanceNumber)); // Instance Number
            return makeDcm4CheQR(cfg, DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);
        }

        return new ArrayList<>();
    }

    /**
     * Images are deduplicated by SOP Instance UID, because gap and tail queries can return rows
     * that are already present. Repeats are logged and skipped.
     */
    private void setInstancesInSeries(List<org.dcm4che2.data.DicomObject> items, Collection<Integer> fields,
                                      Series series, String characterSet) {
        items.forEach((item) -> {
            String instanceUid = item.getString(0x00080018, "");
            String instanceNumber = item.getString(0x00200013, "");

            if (!series.hasImage(instanceUid)) {
                setCharacterSet(item, characterSet);
                Image image = new Image(instanceUid);
                AttributeResolver.resolveValues(image, item, fields, AttributeResolver.IMAGE_LEVEL_ATTRIBUTES, cfg);
                series.addImage(image);
            } else {
                LOG.error("Instance already exist in series UID:{}, instance UID:{}, instance number:{}",
                        series.getUid(), instanceUid, instanceNumber);
            }
        });
    }

    private Study getStudy(String studyUid, Collection<Integer> fields, List<String> patientIds, String sessionId) {
        // The UID is validated before any association work, and an invalid UID throws instead of
        // returning empty.
        if (isBadUid(studyUid)) {
            LOG.error("Invalid study UID for storage ID:{}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), CommonUtil.fieldsToHex(new ArrayList<>(fields)), patientIds);
            throw new QRPluginException("Invalid study UID");
        }
        Study studyData;
        // The cascade is used directly only when per-level structure is on and the limit is 0. In
        // every other case the single instance query runs first, and it can still fall back to the
        // cascade.
        if (cfg.isRequestStructureInEveryLevel() && cfg .getRequestStructureInEveryLevelEqualInst()== 0) {
            studyData = getStudyLevelRequest(studyUid, fields, patientIds);
        } else {
            studyData = getStudyInstanceLevelRequest(studyUid, fields,  patientIds);
        }

        if (studyData != null) {
            // Only a found study reaches the cache, keyed by the caller's session id.
            Cache.getInstance(cfg).moveStudyInstances(studyData, sessionId);
        } else if (LOG.isWarnEnabled()) {
            LOG.warn("Study not found in storageID: {} by study UID: {}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), studyUid, CommonUtil.fieldsToHex(new ArrayList<>(fields)), patientIds);
        }

        return studyData;
    }

    /**
     * Fills Specific Character Set only when the row lacks it and a non-empty default exists. A
     * row's own value always wins.
     */
    private void setCharacterSet(org.dcm4che2.data.DicomObject item, String defaultCharacterSet) {
        String value = item.getString(0x00080005, "");
        if (value.isEmpty() && !CommonUtil.isEmpty(defaultCharacterSet)) {
            item.putString(0x00080005, VR.CS, defaultCharacterSet);
        }
    }

    private void checkPatientRestriction(org.dcm4che2.data.DicomObject item, List<String> patientIds,
                                         String studyUid) {
        // An empty list disables the check. Otherwise a row without a Patient ID, or with one not
        // listed, is reported as "Study not found", the same message as for an absent study.
        if (!patientIds.isEmpty()) {
            String patientId = CommonUtil.getString(item.getString(0x00100020, ""));
            if (patientId.isEmpty() || !patientIds.contains(patientId)) {
                LOG.error("Do not have permission to access study UID: {}, patient ID: {}, with RESTRICTIONS_PATIENTS:{} in storageId: {}",
                        studyUid, patientId, patientIds, cfg.getId());
                throw new QRPluginException("Study not found");
            }
        }
    }

    /**
     * Builds the tree from instance rows. The study attributes, including modality, come from the
     * first row only, and each series takes its attributes from its first row. results must be
     * non-empty, which getStudyInstanceLevelRequest checks before calling.
     */
    Study collectStudyInstanceResults(List<org.dcm4che2.data.DicomObject> results, Collection<Integer> fields,
                                      List<String> patientIds) {
        org.dcm4che2.data.DicomObject item = results.get(0);
        setCharacterSet(item, cfg.getStructureResultCharset());
        String studyUid = item.getString(0x0020000D, "");
        checkPatientRestriction(item, patientIds, studyUid);
        Study study = new Study(studyUid);
        AttributeResolver.resolveValues(study, item, fields, AttributeResolver.getStudyLevelAttributeWithModality(), cfg);

        for (org.dcm4che2.data.DicomObject dicom : results) {
            setCharacterSet(dicom, cfg.getStructureResultCharset());

            String seriesUid = dicom.getString(0x0020000E);
            String imageUid = dicom.getString(0x00080018);

            Series series;
            if (study.hasSeries(seriesUid)) {
                series = study.getSeries(seriesUid);
            } else {
                series = new Series(seriesUid);
                AttributeResolver.resolveValues(series, dicom, fields, AttributeResolver.SERIES_LEVEL_ATTRIBUTES, cfg);
                study.addSeries(series);
            }

            Image image = new Image(imageUid);
            AttributeResolver.resolveValues(image, dicom, fields, AttributeResolver.IMAGE_LEVEL_ATTRIBUTES, cfg);
            addImageToSeries(series, image);
        }

        if (fields.contains(Tags.MODALITIES_IN_STUDY) || fields.contains(Tags.MODALITY)) {
            updateStudyWithModality(study);
        }

        return study;
    }

    /**
     * With KEEP, the first image for a UID stays and later ones are ignored. With REPLACE, the
     * attributes are overwritten in place, so the object keeps its place in the series. Any other
     * mode calls addImage even for a repeated UID.
     */
    private void addImageToSeries(Series series, Image image) {
        if (cfg.getAllowDuplicateObject() == PluginConfiguration.AllowDuplicateMode.KEEP) {
            if (!series.hasImage(image.getUid())) {
                series.addImage(image);
            } else {
                LOG.debug("Duplicate image {} found in series {}. Keeping previous, new one ignored.",
                        image.getUid(), series.getUid());
            }
        } else if (cfg.getAllowDuplicateObject() == PluginConfiguration.AllowDuplicateMode.REPLACE) {
            if (series.hasImage(image.getUid())) {
                Image existingImage = series.getImage(image.getUid());
                existingImage.getAttributes().clear();
                image.getAttributes().forEach(existingImage::setAttribute);
                LOG.debug("Duplicate image {} found in series {}. Replacing previous with new one.",
                        image.getUid(), series.getUid());
            } else {
                series.addImage(image);
            }
        } else {
            series.addImage(image);
        }
    }

    /**
     * Collects distinct non-empty modalities in series order. For example, series CT, MR, CT give
     * "CT, MR". The study's attribute is left untouched when none is found.
     */
    private static void updateStudyWithModality(Study study) {
        Collection<Series> seriesItems = study.getSeries();
        List<String> modalities = new ArrayList<>();
        for (Series series : seriesItems) {
            String modality = CommonUtil.getString(series.getAttribute(Tags.MODALITY));
            if (!modality.isEmpty() && !modalities.contains(modality)) {
                modalities.add(modality);
            }
        }

        if (!modalities.isEmpty()) {
            study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
        }
    }

    /**
     * Used as a sort key by the structure queries, so rows are ordered by the integer value of
     * Series Number.
     */
    private static Integer getSeriesNumber(org.dcm4che2.data.DicomObject image) {
        return image.getInt(0x00200011); // Series Number
    }

    /**
     * Used as a sort key by the structure queries, so rows are ordered by the integer value of
     * Instance Number.
     */
    private static Integer getImageNumber(org.dcm4che2.data.DicomObject image) {
        return image.getInt(0x00200013); // Instance Number
    }
}
