/*
 * Answers study queries against a PacsOne database through Hibernate, opening one session per
 * call. A list query gets HQL from SearchStudiesBuilder, scrolls at most 1001 rows, and folds rows
 * that share a study UID into one Study. A single-study lookup first checks the UID. It then reads
 * one row through SearchStudyBuilder and applies the view-permission check. In a second
 * transaction on the same session it loads series entities and builds series and image children,
 * limited to the requested fields. Unexpected failures are rethrown as PacsOnePluginException with
 * the original cause.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldResult;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies.SearchStudiesBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.study.SearchStudyBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.ArrayList;
import java.util.Collection;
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

/**
 * Keeps no per-call state in fields. Each public call works only on locals and a session it opens
 * and closes itself.
 */
public class Search implements SearchAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Search.class);

    /**
     * Supplies the storage id used in every log line, the connection settings for the session
     * factory, and the encodings applied to series descriptions.
     */
    private final PluginConfiguration pluginConfiguration;

    public Search(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return findStudiesItems(query, CommonUtil.getParameters(extraParameters));
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        return Optional.ofNullable(findStudyItem(studyUID, Query.mapTagsFields(fields),
                CommonUtil.getParameters(extraParameters)));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return Optional.ofNullable(findStudyItem(query, CommonUtil.getParameters(extraParameters)));
    }

    /**
     * Asks HibernateUtil for a factory matching this configuration's id, URL and credentials each
     * time a session is opened.
     */
    private SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", pluginConfiguration);
        return HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(),
                pluginConfiguration.getUsername(), pluginConfiguration.getPassword());
    }

    /**
     * Builds the query text and binds its parameters with the same builder instance. That builder
     * also decodes each scrolled row, so one SearchStudiesBuilder must serve the whole call.
     */
    private Collection<Study> findStudiesItems(Query query,
                                               PluginExtraParameters extraParameters) {
        final Map<Tags, Object> filters = query.getTagsFilters();
        final Set<Tags> fields = query.getTagsFields();
        if (LOG.isDebugEnabled())
            LOG.debug("Find studies in storageID:{} by filters:{}, fields:{}, extra:{}",
                    pluginConfiguration.getId(), filters, fields, extraParameters);

        SearchStudiesBuilder search = new SearchStudiesBuilder(pluginConfiguration);
        final String sql = search.studiesSearch(filters, fields, extraParameters);

        List<Study> results = new ArrayList<>();
        // An empty query string from the builder returns an empty list without opening a session.
        if (sql.isEmpty())
            return results;

        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            org.hibernate.query.Query<Object[]> requestQuery = session.createQuery(sql, Object[].class);
            search.setParameters(requestQuery);

            // The 1001 limit counts rows, not studies. Rows for the same study are merged, so
            // fewer than 1001 studies can come back. The forward-only scroll reads rows one by one
            // instead of loading them all.
            try (ScrollableResults<Object[]> queryResults = requestQuery.setReadOnly(true)
                    .setMaxResults(1001)
                    .setCacheable(false)
                    .scroll(ScrollMode.FORWARD_ONLY)) {
                // Records the UIDs that already have a Study in results, so a later row with the
                // same UID is merged instead of added again.
                List<String> studyUIDList = new ArrayList<>();
                while (queryResults.next())
                    scrollableResultToStudy(studyUIDList, search.getFieldBuilder()
                            .setResult(queryResults.get()), results);
            }
            session.getTransaction().commit();
            return results;
        } catch (Exception e) {
            LOG.error("Failed to find studies in storageID:{} with filters:{}, fields:{}",
                    pluginConfiguration.getId(), filters, fields);
            // Wraps any failure, including one from the builder or the commit, and keeps the
            // cause. The transaction is not committed on this path.
            throw new PacsOnePluginException("Failed to find studies", e);
        }
    }

    /**
     * The first row for a UID creates a Study and fills every listed field. Any later row with
     * that UID finds the existing Study by a linear scan and only passes it to
     * appendStudyModality. For example, rows (S1, CT), (S1, MR), (S2, CT) yield two studies, and
     * the MR row only touches S1's modality.
     */
    private void scrollableResultToStudy(List<String> studyUIDList, FieldResult fieldResultBuilder,
                                         List<Study> results) {
        String studyUID = fieldResultBuilder.getStudyUID();
        if (studyUIDList.contains(studyUID)) {
            for (Study item : results) {
                if (item.getUid().equals(studyUID)) {
                    fieldResultBuilder.withStudy(item).appendStudyModality();
                    break;
                }
            }
            return;
        }
        studyUIDList.add(studyUID);
        Study study = new Study(studyUID);
        fieldResultBuilder.withStudy(study)
                .withStudyDate()
                .withStudyTime()
                .withStudyDescription()
                .withPatientName()
                .withPatientId()
                .withPatientBirthDate()
                .withAccessionNumber()
                .withReceived()
                .withSourceAE()
                .withStudyId()
                .withModality()
                .withReferringPhysician();
        results.add(study);
    }

    private Study findStudyItem(Query query, PluginExtraParameters extraParameters) {
        // Reads the UID from the filter keyed by the STUDY_INSTANCE_UID tag, defaulting to an
        // empty string when absent. The overload below decides whether the UID is usable.
        String studyUID = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
        return findStudyItem(studyUID, query.getTagsFields(), extraParameters);
    }

    private Study findStudyItem(String studyUID, Set<Tags> fields, PluginExtraParameters extraParameters) {
        // Rejects the UID before any session is opened.
        if (CommonUtil.isBadUid(studyUID)) {
            LOG.error("Invalid study UID:{} for storageID:{}, fields:{}, extra:{}", studyUID,
                    pluginConfiguration.getId(), fields, extraParameters);
            throw new PacsOnePluginException("Invalid study UID");
        }

        if (LOG.isDebugEnabled())
            LOG.debug("Find study in storageID:{} by UID:{}, fields:{}, extra:{}", pluginConfiguration.getId(),
                    studyUID, fields, extraParameters);

        try (Session session = getSessionFactory().openSession()) {
            return findStudyItem(session, studyUID, fields, extraParameters);
        } catch (PacsOnePluginException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find study in storageID:{} by UID:{}, fields:{}, extra:{}",
                    pluginConfiguration.getId(), studyUID, fields, extraParameters);
            throw new PacsOnePluginException("Failed to find study", e);
        }
    }

    private Study findStudyItem(Session session, String studyUID, Set<Tags> fields,
                                PluginExtraParameters extraParameters) {
        SearchStudyBuilder search = new SearchStudyBuilder(pluginConfiguration);
        final String sql = search.studySearch(studyUID, fields);
        session.getTransaction().begin();

        org.hibernate.query.Query<Object[]> requestQuery = session.createQuery(sql, Object[].class);
        search.setParameters(requestQuery);
        Study study = null;
        boolean allowAccessStudy = true;
        // When allowView grants access, every study found is returned. Otherwise allowStudy
        // decides from the row's private flag and its referring and reading physicians.
        boolean allowAccess = CommonUtil.allowView(extraParameters);

        // Only the first matching row is read. The scroll is closed before the commit.
        try (ScrollableResults<Object[]> results = requestQuery.setMaxResults(1)
                .scroll(ScrollMode.FORWARD_ONLY)) {
            if (results.next()) {
                final FieldResult fieldResultBuilder = search.getFieldBuilder()
                        .setResult(results.get());
                if (allowAccess || CommonUtil.allowStudy(fieldResultBuilder.getPrivateRecord(),
                        fieldResultBuilder.getReferringPhysician(), fieldResultBuilder.getReadingPhysician(),
                        extraParameters)) {
                    study = getStudyData(fieldResultBuilder);
                } else {
                    // Marks that a row existed but access was denied, which is kept apart from the
                    // study being absent.
                    allowAccessStudy = false;
                }
            }
        }

        // Committed before the series lookup because addSeriesData begins its own transaction on
        // this same session.
        session.getTransaction().commit();

        // A denied study surfaces as a "Study not found" exception. A missing study returns null,
        // which the public methods turn into an empty Optional.
        if (!allowAccessStudy) {
            LOG.error("Do not have permissions to access study UID:{} in storageID:{} by extra:{}", studyUID,
                    pluginConfiguration.getId(), extraParameters);
            throw new PacsOnePluginException("Study not found");
        } else if (study != null) {
            addSeriesData(session, study, fields, search);
        } else if (LOG.isWarnEnabled()) {
            LOG.warn("Study not found in storageID:{} by UID:{}, extra:{}",
                    pluginConfiguration.getId(), studyUID, extraParameters);
        }

        return study;

    }

    /**
     * Converting data from db to study object
     *
     * @param fieldResultBuilder record from db
     */
    public Study getStudyData(FieldResult fieldResultBuilder) {
        Study study = new Study();
        fieldResultBuilder.withStudy(study)
                .withStudyUID()
                .withStudyDate()
                .withStudyTime()
                .withAccessionNumber()
                .withStudyDescription()
                .withStudyId()
                .withPatientName()
                .withPatientId()
                .withPatientBirthDate()
                .withReferringPhysician()
                .withSourceAE()
                .withReceived();
        return study;
    }

    /**
     * Search series and instances tree for study
     *
     * @param session current session
     * @param study   study entity
     * @param fields  field items
     * @param search  wrapper class
     */
    private void addSeriesData(Session session, Study study,
                               Set<Tags> fields, SearchStudyBuilder search) {
        session.getTransaction().begin();
        final String sql = search.seriesSearch(study.getUid());
        org.hibernate.query.Query<SeriesEntity> requestQuery =
                session.createQuery(sql, SeriesEntity.class);
        search.setParameters(requestQuery);
        List<SeriesEntity> entity = requestQuery.getResultList();
        collectSeries(entity, study, fields);
        session.getTransaction().commit();
    }

    /**
     * Add series entity data to study
     *
     * @param seriesItems series items list of tree
     * @param study       study entity
     * @param fields      field items
     */
    private void collectSeries(List<SeriesEntity> seriesItems, Study study, Set<Tags> fields) {
        // A null or empty list leaves the study with no series.
        if (seriesItems == null || seriesItems.isEmpty())
            return;

        // Series modalities are gathered when either MODALITY or MODALITIES_IN_STUDY was
        // requested.
        boolean hasModality = fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY);
        for (SeriesEntity seriesItem : seriesItems) {
            // A repeated series UID is skipped, so the first entity with that UID wins and its
            // instances alone are collected.
            if (!study.hasSeries(seriesItem.getSeriesInstanceUID())) {
                Series series = new Series(seriesItem.getSeriesInstanceUID());

                if (hasModality) {
                    String modality = CommonUtil.getString(seriesItem.getModality()).trim();
                    series.setAttribute(Tags.MODALITY, modality);
                    // The study's MODALITY is rebuilt from its current trimmed value and this
                    // series' modality through combineItems, so it accumulates across series.
                    study.setAttribute(Tags.MODALITY, CommonUtil.combineItems(
                            CommonUtil.getString((Object) study.getAttribute(Tags.MODALITY)).trim(), modality));
                }
                if (fields.contains(Tags.SERIES_DESCRIPTION))
                    series.setAttribute(Tags.SERIES_DESCRIPTION,
                            CommonUtil.getEncoded(seriesItem.getSeriesDescription(),
                                            pluginConfiguration.getEncoding(), pluginConfiguration.getEncodingTo())
                                    .trim());
                // Each series inherits the study's source AE title when the study has one.
                if (study.hasAttribute(Tags.SOURCE_AE_TITLE))
                    series.setAttribute(Tags.SOURCE_AE_TITLE, study.getAttribute(Tags.SOURCE_AE_TITLE));
                study.addSeries(series);

                collectInstances(seriesItem, series, fields);
            }
        }
    }

    /**
     * Add instance entity data to series
     *
     * @param seriesItem series item in db
     * @param series     series entity
     * @param fields     field items
     */
    private static void collectInstances(SeriesEntity seriesItem, Series series, Set<Tags> fields) {
        if (seriesItem.getInstances().isEmpty())
            return;

        for (InstanceEntity instanceItem : seriesItem.getInstances()) {
            if (!series.hasImage(instanceItem.getSopInstanceUID())) {
                com.ellerel.gateway.sdk.common.model.Image image =
                        new com.ellerel.gateway.sdk.common.model.Image(instanceItem.getSopInstanceUID());
                if (fields.contains(Tags.SOP_CLASS_UID))
                    image.setAttribute(Tags.SOP_CLASS_UID,
                            CommonUtil.getString(instanceItem.getSopClassUID()));
                if (fields.contains(Tags.TRANSFER_SYNTAX_UID))
                    image.setAttribute(Tags.TRANSFER_SYNTAX_UID,
                            CommonUtil.getString(instanceItem.getTransferSyntaxUID()));
                if (fields.contains(Tags.NUMBER_OF_FRAMES))
                    image.setAttribute(Tags.NUMBER_OF_FRAMES,
                            CommonUtil.getInt(instanceItem.getNumberOfFrames()));
                series.addImage(image);
            }
        }

    }
}
