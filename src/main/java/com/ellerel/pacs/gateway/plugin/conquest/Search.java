/*
 * Runs study searches and single-study lookups against a Conquest database through Hibernate. The
 * constructor copies plugin settings into a Config used by every query. Each query gets its text,
 * bound parameters and a tag-to-column index from one QueryBuilder instance, so building, binding
 * and reading must use the same builder. getStudies scrolls flat rows and folds rows that share a
 * study UID into one Study, merging modalities. getStudy loads one study, then its series and each
 * series' instances in the same session, with each step in its own transaction.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.conquest.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;
import com.ellerel.pacs.gateway.plugin.conquest.utils.HibernateUtil;

import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.pacs.gateway.plugin.conquest.builder.FilterBuilder.hasNotImplemented;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.combineItems;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.formatToDate;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.formatToTime;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getData;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getEncoded;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getInt;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getString;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.isBadUid;

/**
 * Conquest Search API
 */
public class Search implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Search.class);
    private final PluginConfiguration pluginConfiguration;
    /**
     * Built once from the plugin settings; it carries the connection details for every session and
     * the encodings used by getUnicode.
     */
    private final Config cfg;

    public Search(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        this.cfg = new Config(pluginConfiguration.getId(), pluginConfiguration.getUrl(),
                pluginConfiguration.getUsername(), pluginConfiguration.getPassword(),
                pluginConfiguration.getEncoding(), pluginConfiguration.getEncodingTo(),
                pluginConfiguration.getStrictSearchIsEnabled());
        // Set separately after construction, so it is in place before validate runs on the
        // finished Config.
        this.cfg.setUseModalityAggregation(pluginConfiguration.getUseModalityAggregation());
        LOG.debug("Loaded config {}", cfg);
        this.cfg.validate();
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // extraParameters plays no part in the search.
        return getStudies(query);
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        // Query.mapTagsFields turns the requested numeric fields into tags; a study that is not
        // found comes back as null and so as an empty Optional.
        return Optional.ofNullable(getStudy(studyUID, Query.mapTagsFields(fields)));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // A missing study UID filter becomes an empty string, which getStudy then puts through the
        // UID check.
        String studyUID = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
        return Optional.ofNullable(getStudy(studyUID, query.getTagsFields()));
    }

    private SessionFactory getSessionFactory() {
        return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(),
                cfg.getUserName(), cfg.getPassword());
    }

    public Collection<Study> getStudies(final Query query) {
        final List<Study> results = new ArrayList<>();
        Map<Tags, Object> filters = query.getTagsFilters();
        Set<Tags> fields = query.getTagsFields();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID:{} by filters:{}, fields:{}", pluginConfiguration.getId(), filters, fields);
        }

        // Checks the raw filters, not the tag map. A query using a filter the builder cannot
        // handle returns an empty list rather than a broader result.
        if (hasNotImplemented(query.getFilters())) {
            return results;
        }

        final QueryBuilder search = new QueryBuilder();
        String sql = search.searchQuery(filters, fields, cfg);
        // An empty query string from the builder also yields no results without touching the
        // database.
        if (sql.isEmpty()) {
            return results;
        }

        final long startTime = System.currentTimeMillis();
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            org.hibernate.query.Query<Tuple> requestQuery = session.createQuery(sql, Tuple.class);
            // Binds the values the builder collected while writing this query, so it must be the
            // same builder that produced sql.
            search.setParameters(requestQuery);
            requestQuery.setReadOnly(true);
            // Sources whose URL starts with "jdbc:dbf:" get no max-results setting, which is why
            // the loop below also stops at the limit.
            if (!cfg.getUrl().startsWith("jdbc:dbf:")) {
                requestQuery.setMaxResults(pluginConfiguration.getLimit());
            }
            // Counts rows, not studies. When several rows fold into one study, for example three
            // rows with different modalities, the list ends up with fewer studies than the limit.
            int count = 0;
            try (ScrollableResults<Tuple> queryResults = requestQuery.scroll(ScrollMode.FORWARD_ONLY)) {
                Map<Tags, Integer> indexs = search.getFieldIndex();
                // Study UIDs in first-seen order; a repeated UID means the row only adds a
                // modality to an existing study.
                List<String> studyUIDList = new ArrayList<>();
                while (queryResults.next()) {
                    scrollableResultToStudy(studyUIDList, indexs, queryResults.get(), results);
                    // the row limit is also enforced here, since it is not set on the query for dbf sources
                    if (++count == pluginConfiguration.getLimit()) {
                        break;
                    }
                }
            }
            // Commits only after scrolling finishes. Any failure above, including the commit, is
            // logged and rethrown as ConquestPluginException with the cause kept, and the session
            // still closes.
            session.getTransaction().commit();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Found results:{} in {}ms", results.size(), (System.currentTimeMillis() - startTime));
            }
        } catch (Exception e) {
            LOG.error("Failed to find studies in storageID:{} with filters:{}, fields:{}", pluginConfiguration.getId(), filters, fields);
            throw new ConquestPluginException("Failed to find studies", e);
        }

        return results;
    }

    private void scrollableResultToStudy(List<String> studyUIDList, Map<Tags, Integer> indexs,
                                         Tuple queryResults, List<Study> results) {
        // Assumes the builder always indexes the study UID column; the other attributes are
        // optional.
        String studyUID = getData(queryResults, indexs.get(Tags.STUDY_INSTANCE_UID));
        // For a repeated UID, a linear scan finds the matching Study in results and merges this
        // row's modality into it, then the row is discarded.
        if (studyUIDList.contains(studyUID)) {
            for (Study item : results) {
                if (item.getUid().equals(studyUID)) {
                    appendStudyModality(item, queryResults, indexs);
                    break;
                }
            }
            return;
        }

        studyUIDList.add(studyUID);
        Study study = setStudyAttributes(studyUID, indexs, queryResults);
        // The first row's modality is stored trimmed; later rows for the same study are appended
        // through appendStudyModality.
        addAttribute(Tags.MODALITY, study, indexs, queryResults, false, true);
        results.add(study);
    }

    private Study setStudyAttributes(String studyUID, Map<Tags, Integer> indexs, Tuple queryResults) {
        Study study = new Study(studyUID);

        Integer tmpIndex = indexs.get(Tags.STUDY_DATE);
        if (tmpIndex != null) {
            // Date and time values are trimmed before formatting and are set only when those
            // fields were requested.
            study.setAttribute(Tags.STUDY_DATE, formatToDate(getData(queryResults, tmpIndex).trim()));
        }
        tmpIndex = indexs.get(Tags.STUDY_TIME);
        if (tmpIndex != null) {
            study.setAttribute(Tags.STUDY_TIME, formatToTime(getData(queryResults, tmpIndex).trim()));
        }

        addAttribute(Tags.STUDY_DESCRIPTION, study, indexs, queryResults, true, true);

        tmpIndex = indexs.get(Tags.PATIENT_NAME);
        if (tmpIndex != null) {
            // Decodes with the configured encodings, then turns each caret separator into a space,
            // so "DOE^JOHN" becomes "DOE JOHN".
            study.setAttribute(Tags.PATIENT_NAME, getUnicode(getData(queryResults, tmpIndex)).replace("^", " "));
        }

        // Decoded but not trimmed, so the stored value keeps any padding the column holds.
        addAttribute(Tags.PATIENT_ID, study, indexs, queryResults, true, false);
        addAttribute(Tags.ACCESSION_NUMBER, study, indexs, queryResults, true, false);
        // The received date is trimmed but neither decoded nor date-formatted, unlike the study
        // date.
        addAttribute(Tags.STUDY_RECEIVED_DATE, study, indexs, queryResults, false, true);
        addAttribute(Tags.STUDY_ID, study, indexs, queryResults, true, false);

        tmpIndex = indexs.get(Tags.REFERRING_PHYSICIAN_NAME);
        if (tmpIndex != null) {
            study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, getUnicode(getData(queryResults, tmpIndex)).replace("^", " "));
        }

        addAttribute(Tags.SOURCE_AE_TITLE, study, indexs, queryResults, false, false);
        return study;
    }

    private static void appendStudyModality(Study study, Tuple entity, Map<Tags, Integer> index) {
        // Does nothing when modality was not requested, so duplicate rows then add nothing.
        if (index.containsKey(Tags.MODALITY)) {
            String modality = getData(entity, index.get(Tags.MODALITY)).trim();

            // Combines the modality already stored with this row's trimmed value into one
            // attribute.
            study.setAttribute(Tags.MODALITY, combineItems(getString(study.getAttribute(Tags.MODALITY)), modality));
        }
    }

    public Study getStudy(String studyUID, Set<Tags> fields) {
        LOG.debug("Find study in storageID:{} by studyUID:{}", pluginConfiguration.getId(), studyUID);

        // Rejects a bad UID before any session is opened; this exception passes through the first
        // catch below unchanged.
        validateStudyUid(studyUID);
        try (Session session = getSessionFactory().openSession()) {
            return getStudy(session, studyUID, fields);
        } catch (ConquestPluginException e) {
            LOG.error("Failed to find study in storageID:{} by UID:{}", pluginConfiguration.getId(), studyUID);
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find study in storageID:{} by UID:{}", pluginConfiguration.getId(), studyUID);
            throw new ConquestPluginException("Failed to find study", e);
        }
    }

    private void validateStudyUid(String studyUID) {
        if (isBadUid(studyUID)) {
            LOG.error("Invalid study UID:{} for storageID:{}", studyUID, pluginConfiguration.getId());
            throw new ConquestPluginException("Invalid study UID");
        }
    }

    private Study getStudy(final Session session, String studyUID, Set<Tags> fields) {
        QueryBuilder builder = new QueryBuilder();
        String sql = builder.studyQuery(studyUID, fields, cfg);
        session.getTransaction().begin();
        org.hibernate.query.Query<Tuple> requestQuery = session.createQuery(sql, Tuple.class);
        builder.setParameters(requestQuery);
        Map<Tags, Integer> indexs = builder.getFieldIndex();
        Study study = null;

        final long startTime = System.currentTimeMillis();
        try (ScrollableResults<Tuple> results = requestQuery.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
            // The study is built from the first row, taking the UID from that row rather than from
            // the argument.
            if (results.next()) {
                Tuple data = results.get();
                study = setStudyAttributes(getData(data, indexs.get(Tags.STUDY_INSTANCE_UID)), indexs, data);
            }

            // A second row means the UID matched more than one study. The throw leaves the scroll
            // before the commit, and the caller logs and rethrows it.
            if (results.next()) {
                throw new ConquestPluginException("More than one matching study found");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Found study:{} in {}ms", studyUID, (System.currentTimeMillis() - startTime));
            }
        }

        // Ends the study query's transaction; the series and instance queries below each begin and
        // commit their own on this same session.
        session.getTransaction().commit();

        // Series are loaded only for a found study; otherwise null is returned and findStudy gives
        // an empty Optional.
        if (study != null) {
            setSeriesAttributes(session, study, fields);
        } else {
            LOG.warn("Study not found in storageID:{} by study UID:{}", pluginConfiguration.getId(), studyUID);
        }
        return study;
    }

    private void setSeriesAttributes(Session session, Study study, Set<Tags> fields) {
        QueryBuilder builder = new QueryBuilder();
        // Reads the field index after seriesQuery, since the builder fills it while writing the
        // query.
        String sql = builder.seriesQuery(study.getUid(), fields, cfg);
        Map<Tags, Integer> indexs = builder.getFieldIndex();
        List<Series> items = new ArrayList<>();

        final long startTime = System.currentTimeMillis();

        session.getTransaction().begin();
        org.hibernate.query.Query<Tuple> requestQuery = session.createQuery(sql, Tuple.class);
        builder.setParameters(requestQuery);
        try (ScrollableResults<Tuple> results = requestQuery.scroll(ScrollMode.FORWARD_ONLY)) {
            while (results.next()) {
                items.add(getSeries(results.get(), indexs));
            }
        }
        session.getTransaction().commit();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Found study:{}, series:{} in {}ms", study.getUid(), items.size(), (System.currentTimeMillis() - startTime));
        }
        // Sorts numerically before attaching, so series numbered 10, 2 and 1 are added as 1, 2,
        // 10.
        items.sort(Comparator.comparing(a -> (Integer) a.getAttribute(Tags.SERIES_NUMBER)));
        items.forEach(study::addSeries);

        // Runs one instance query per series after all series are attached, so a study with N
        // series costs N more queries.
        items.forEach((series) -> setInstanceAttributes(session, series, fields));
    }

    private Series getSeries(Tuple queryResults, Map<Tags, Integer> indexs) {
        String seriesUID = getData(queryResults, indexs.get(Tags.SERIES_INSTANCE_UID));
        Series series = new Series(seriesUID);

        addAttribute(Tags.MODALITY, series, indexs, queryResults, false, true);
        addAttribute(Tags.SERIES_DESCRIPTION, series, indexs, queryResults, true, true);
        addAttribute(Tags.SOURCE_AE_TITLE, series, indexs, queryResults, false, false);

        // Series number is always read and parsed with getInt; it is the key of the sort in
        // setSeriesAttributes.
        series.setAttribute(Tags.SERIES_NUMBER, getInt(getData(queryResults, indexs.get(Tags.SERIES_NUMBER))));
        return series;
    }

    private void setInstanceAttributes(Session session, Series series, Set<Tags> fields) {
        QueryBuilder builder = new QueryBuilder();
        // Unlike the study and series queries, the instance query is built without the Config.
        String sql = builder.instancesQuery(series.getUid(), fields);
        Map<Tags, Integer> indexs = builder.getFieldIndex();

        List<com.ellerel.gateway.sdk.common.model.Image> items = new ArrayList<>();

        final long startTime = System.currentTimeMillis();
        session.getTransaction().begin();
        org.hibernate.query.Query<Tuple> requestQuery = session.createQuery(sql, Tuple.class);
        builder.setParameters(requestQuery);
        try (ScrollableResults<Tuple> results = requestQuery.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
            while (results.next()) {
                items.add(getInstance(results.get(), indexs));
            }
        }
        session.getTransaction().commit();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Found series:{},  instances:{} in {}ms", series.getUid(), items.size(), (System.currentTimeMillis() - startTime));
        }
        // Images are added in ascending instance number, the same way series are ordered.
        items.sort(Comparator.comparing(a -> (Integer) a.getAttribute(Tags.INSTANCE_NUMBER)));
        items.forEach(series::addImage);
    }

    private com.ellerel.gateway.sdk.common.model.Image getInstance(Tuple queryResults, Map<Tags, Integer> indexs) {
        String instanceUID = getData(queryResults, indexs.get(Tags.SOP_INSTANCE_UID));
        com.ellerel.gateway.sdk.common.model.Image instance = new com.ellerel.gateway.sdk.common.model.Image(instanceUID);

        addAttribute(Tags.SOP_CLASS_UID, instance, indexs, queryResults, false, true);

        // Frame count and bits stored are read only when their columns were requested.
        if (indexs.containsKey(Tags.NUMBER_OF_FRAMES)) {
            instance.setAttribute(Tags.NUMBER_OF_FRAMES, getInt(getData(queryResults, indexs.get(Tags.NUMBER_OF_FRAMES))));
        }

        // Instance number is read whether or not it was requested, because the sort in
        // setInstanceAttributes depends on it.
        instance.setAttribute(Tags.INSTANCE_NUMBER, getInt(getData(queryResults, indexs.get(Tags.INSTANCE_NUMBER))));

        addAttribute(Tags.TRANSFER_SYNTAX_UID, instance, indexs, queryResults, false, true);

        if (indexs.containsKey(Tags.BITS_STORED)) {
            instance.setAttribute(Tags.BITS_STORED, getInt(getData(queryResults, indexs.get(Tags.BITS_STORED))));
        }

        return instance;
    }

    /**
     * Converts a database string from the configured source encoding to the target encoding
     * through getEncoded.
     */
    private String getUnicode(String data) {
        return getEncoded(data, cfg.getEncoding(), cfg.getEncodingTo());
    }

    /**
     * Sets the attribute only when the tag has a column in the index, so fields that were not
     * requested are left unset. When both flags are on, the value is decoded first and then
     * trimmed.
     */
    private void addAttribute(Tags tag, Element result, Map<Tags, Integer> indexs,
                              Tuple queryResults, boolean decode, boolean trimValue) {
        Integer index = indexs.get(tag);
        if (index != null) {
            String value = getData(queryResults, index);
            if (decode) {
                value = getUnicode(value);
            }
            if (trimValue) {
                value = value.trim();
            }
            result.setAttribute(tag, value);
        }
    }
}
