/*
 * Answers study searches and single-study lookups by running queries built by QueryBuilder through
 * a Hibernate session. ResultBuilder turns the result tuples into Study, Series and Image objects,
 * and column positions come from the builder's field index via getIndex. findAllStudies reads at
 * most 1001 rows and folds consecutive rows with the same study key into one Study. getStudy
 * fetches one study row, then its series and, per series, its instances in the same session.
 * Afterwards, when cMoveConfigured is set, it records the patient update time for the study.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.Index;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.ResultBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.hibernate.ScrollMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.gateway.sdk.common.model.Tags.MODALITIES_IN_STUDY;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITY;
import static com.ellerel.gateway.sdk.common.model.Tags.SOURCE_AE_TITLE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_INSTANCE_UID;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

public class Search extends BaseAPI implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Search.class);

    /**
     * One ResultBuilder per Search, built from the configuration passed to the constructor.
     */
    private final ResultBuilder resultBuilder;

    public Search(PluginConfiguration cfg) {
        super(cfg);
        resultBuilder = new ResultBuilder(cfg);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // Filters and fields are handed on as tag-keyed collections, and extraParameters is not
        // used for searches.
        return findAllStudies(query.getTagsFilters(), query.getTagsFields());
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        // Numeric field codes are mapped to tags by Query.mapTagsFields, and a study that is not
        // found becomes an empty Optional rather than an exception.
        return Optional.ofNullable(getStudy(studyUID, Query.mapTagsFields(fields), extraParameters));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // Without a study UID filter, an empty string is passed on and goes through getStudy's UID
        // check.
        String studyUID = query.getFilters().getOrDefault(STUDY_INSTANCE_UID.getTag(), "").toString();
        return Optional.ofNullable(getStudy(studyUID, query.getTagsFields(), extraParameters));
    }

    private SessionFactory getSessionFactory() {
        return DBConnect.getSessionFactory(cfg);
    }

    public Collection<Study> findAllStudies(Map<Tags, Object> filters, Set<Tags> fields) {
        LOG.debug("Find studies in storage:{} by filters:{} and get fields:{}", cfg.getId(), filters, fields);

        // A new builder is created per call because it keeps the parameters and field index of the
        // query it built.
        QueryBuilder builder = new QueryBuilder(cfg);
        String sql = builder.buildSearchQuery(filters, fields);
        LOG.debug("Build parameters:{}", builder.getParameters());

        List<Study> result = new ArrayList<>();
        String lastStudyPk = "";

        try (Session session = getSessionFactory().openSession()) {
            org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
            builder.setParameters(query);

            // The limit counts rows, not studies. With aggregateDataByDatabase off, one study can
            // span several rows, so fewer than 1001 studies may come back.
            try (var results = query.setMaxResults(1001).scroll(ScrollMode.FORWARD_ONLY)) {
                while (results.next()) {
                    Tuple next = results.get();
                    // Each row's study key is carried into the next call, so fillStudySearchData
                    // can tell whether a row continues the previous study.
                    lastStudyPk = fillStudySearchData(next, builder.getFieldIndex(), result, lastStudyPk);
                }
            }
        } catch (Dcm4chee5PluginException e) {
            // Plugin exceptions pass through unchanged, while any other failure is logged and
            // wrapped once.
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find studies in storage:{} with filters:{} fields:{}", cfg.getId(), filters, fields);
            throw new Dcm4chee5PluginException("Failed to find studies", e);
        }

        LOG.debug("Found studies:{}", result.size());
        return result;
    }

    /**
     * Returns this row's trimmed study key for the next call. The query must return the rows of
     * one study next to each other, because only the previous key is compared. For keys 5, 5, 7
     * with aggregation off, the second row is merged and the third starts a new Study, giving two
     * studies. With aggregation on, a repeated key is simply skipped.
     */
    private String fillStudySearchData(Tuple dataMap, Map<Tags, Index> fieldIndex, List<Study> result, String lastStudyPk) {
        String studyPk = CommonUtil.getData(dataMap, getIndex(fieldIndex, FieldBuilder.STUDY_PK)).trim();
        boolean pkTheSame = lastStudyPk.equals(studyPk);

        // The isEmpty check keeps a repeated key from being merged when no Study has been added
        // yet, e.g. after getStudyData returned null for every earlier row.
        if (FALSE.equals(cfg.getAggregateDataByDatabase()) && !result.isEmpty() && pkTheSame) {
            ResultBuilder.combineStudyData(dataMap, fieldIndex, result);
        }

        if (!pkTheSame) {
            Study study = resultBuilder.getStudyData(dataMap, fieldIndex);
            // A null from getStudyData drops the row, but its key is still returned, so later rows
            // with that key count as continuations.
            if (study != null) {
                result.add(study);
            }
        }

        return studyPk;
    }

    /**
     * Throws Dcm4chee5PluginException for a UID rejected by isBadUid and for any database failure,
     * and returns null when no study row matches.
     */
    public Study getStudy(String studyUID, Set<Tags> fields, ExtraParameters extraParameters) {
        if (CommonUtil.isBadUid(studyUID)) {
            LOG.error("Invalid study:{} for storage:{}, fields:{}", studyUID, cfg.getId(), fields);
            throw new Dcm4chee5PluginException("Invalid study UID");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Get study storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
        }

        long patientUpdateTime = 0L;
        Study study = null;
        QueryBuilder builder = new QueryBuilder(cfg);
        // The same cMoveConfigured flag gates the DICOM_ATTR read below, so the query and the read
        // must agree on it.
        String sql = builder.buildStudyQuery(fields, cMoveConfigured);
        Map<Tags, Index> index = builder.getFieldIndex();

        try (Session session = getSessionFactory().openSession()) {
            Object studyPK = null;
            // Only the first matching row is used, and the UID is bound as positional parameter 1.
            try (var results = session.createQuery(sql, Tuple.class).setParameter(1, studyUID).setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY)) {
                if (results.next()) {
                    Tuple data = results.get();
                    study = resultBuilder.getStudyData(data, index);
                    studyPK = CommonUtil.getData(data, getIndex(index, FieldBuilder.STUDY_PK));
                    if (cMoveConfigured) {
                        // When C-MOVE is not configured, the time stays 0, which later skips the
                        // update-time bookkeeping.
                        patientUpdateTime = ResultBuilder.getAttributeModificationTime(CommonUtil.getDataBinary(data, getIndex(index, FieldBuilder.DICOM_ATTR)));
                    }
                }
            }

            if (study != null) {
                LOG.debug("Found study:{}", studyUID);
                // Series and instances are loaded while this session is still open, with the study
                // key converted to int for their queries.
                setSeries(study, CommonUtil.getIntVal(studyPK.toString()), builder, fields, session);
                updateStudyAttributes(study);
            }

        } catch (Exception e) {
            // Unlike findAllStudies, every exception here is wrapped in a new
            // Dcm4chee5PluginException, including the plugin's own.
            LOG.error("Failed to find study storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
            throw new Dcm4chee5PluginException("Failed to find study", e);
        }

        if (study == null && LOG.isWarnEnabled()) {
            LOG.warn("Study not found for storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
        }

        // Runs after the session has closed, and only for a found study with a positive time. The
        // time is saved under the study UID and a session id taken from extraParameters.
        // cache.moveStudyData is called only when fetchStudyAfterStructure is TRUE.
        if (cMoveConfigured && study != null && patientUpdateTime > 0) {
            String sessionId = getSessionId(cfg, extraParameters);
            patientChanges.saveUpdateTime(study.getUid(), sessionId, patientUpdateTime);
            if (TRUE.equals(cfg.getFetchStudyAfterStructure())) {
                cache.moveStudyData(study.getUid(), sessionId, patientUpdateTime);
            }
        }

        return study;
    }

    /**
     * Works in two passes. The first reads the study's series and records each series key by UID
     * in query order. The second runs the instance query once per recorded series. If the series
     * query has no SERIES_PK column, each series is logged and left out of the study. A later row
     * with the same series UID overwrites the stored key.
     */
    private void setSeries(Study study, int studyPk, QueryBuilder builder, Set<Tags> fields, Session session) {
        Map<String, Integer> seriesPks = new LinkedHashMap<>();
        String sql = builder.buildSeriesByStudyQuery(fields);
        try (var results = session.createQuery(sql, Tuple.class).setParameter(1, studyPk).scroll(ScrollMode.FORWARD_ONLY)) {
            Map<Tags, Index> indexs = builder.getFieldIndex();
            while (results.next()) {
                Tuple data = results.get();
                Series series = resultBuilder.getSeriesData(data, indexs);
                if (series == null) {
                    continue;
                }

                String seriesUID = series.getUid();
                Index item = indexs.get(FieldBuilder.SERIES_PK);
                if (item != null) {
                    seriesPks.put(seriesUID, CommonUtil.getIntVal(CommonUtil.getData(data, item.getIndex())));
                    study.addSeries(series);
                } else {
                    LOG.error("Series not found:{}", seriesUID);
                }
            }
        }

        Collection<Series> seriesItems = study.getSeries();
        if (seriesItems.isEmpty()) {
            LOG.warn("No series for study {}", study.getAttribute(STUDY_INSTANCE_UID));
            return;
        }

        sql = builder.buildInstancesBySeriesQuery(fields);
        // The builder's parameter map is reused, and only seriesFk changes per series, so every
        // other parameter it holds applies to each instance query.
        Map<String, Object> params = builder.getParameters();

        for (Series series : seriesItems) {
            Integer pk = seriesPks.get(series.getUid());
            // A series with no recorded key gets no instances.
            if (pk != null) {
                params.put("seriesFk", pk);
                addInstances(builder, session, sql, params, series);
            }
        }
    }

    /**
     * Binds every params entry by name, then adds each instance whose UID has not been seen yet in
     * this series, so duplicate rows for one image are dropped. A null instance ends reading for
     * the series at once, and images added before it stay.
     */
    private void addInstances(QueryBuilder builder, Session session, String sql, Map<String, Object> params, Series series) {
        var query = session.createQuery(sql, Tuple.class);
        params.forEach(query::setParameter);

        Set<String> instancesUid = new HashSet<>();

        try (var results = query.scroll(ScrollMode.FORWARD_ONLY)) {
            while (results.next()) {
                Image instance = resultBuilder.getInstanceData(results.get(), builder.getFieldIndex());

                if (instance == null) {
                    LOG.warn("No instances for series {}", series.getUid());
                    return;
                }

                if (!instancesUid.contains(instance.getUid())) {
                    series.addImage(instance);
                    instancesUid.add(instance.getUid());
                }
            }
        }
    }

    /**
     * SOURCE_AE_TITLE is copied from the first series only. When the study already has
     * MODALITIES_IN_STUDY, it is replaced by the distinct non-empty series modalities in series
     * order, e.g. CT, CT, MR gives "CT, MR". A study without series is left unchanged.
     */
    private static void updateStudyAttributes(Study study) {
        if (study == null) {
            return;
        }

        Collection<Series> seriesItems = study.getSeries();
        if (seriesItems.isEmpty()) {
            return;
        }

        Series seriesItem = seriesItems.iterator().next();

        if (seriesItem.hasAttribute(SOURCE_AE_TITLE)) {
            study.setAttribute(SOURCE_AE_TITLE, seriesItem.getAttribute(SOURCE_AE_TITLE));
        }

        boolean modalities = seriesItem.hasAttribute(MODALITY);
        boolean modalitiesInStudy = study.hasAttribute(MODALITIES_IN_STUDY);

        if (modalitiesInStudy || modalities) {
            List<String> modalityList = new ArrayList<>();
            for (Series item : seriesItems) {
                String modality = CommonUtil.getStringVal(item.getAttribute(MODALITY));
                if (!modality.isEmpty() && !modalityList.contains(modality)) {
                    modalityList.add(modality);
                }
            }

            if (modalitiesInStudy) {
                study.setAttribute(MODALITIES_IN_STUDY, String.join(", ", modalityList));
            }
        }
    }

    /**
     * Returns the column position stored for the tag, or -1 when the query did not select it.
     */
    public static int getIndex(Map<Tags, Index> indexList, Tags tag) {
        if (indexList.containsKey(tag)) {
            return indexList.get(tag).getIndex();
        }

        return -1;
    }
}
