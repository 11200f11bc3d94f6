/*
 * Submits study forward jobs as rows in the PACS database's job table through Hibernate and reads
 * their status back. forward validates the study UID, persists a DbjobEntity in state "submitted"
 * and returns its generated id as text. getForwardStatus loads the row for that id, and
 * makeForwardStatus maps its status string onto ForwardStatus. Each call opens its own session
 * from the factory obtained for the configuration's id, URL and credentials. Failures are rethrown
 * as PacsOnePluginException with the storage id in the message.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.DbjobEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Forward implements ForwardAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Forward.class);
    private final PluginConfiguration pluginConfiguration;

    public Forward(final PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public String forward(final String studyUid, final String destAet, final ExtraParameters parameters) {

        // Checked before any database work, so a bad UID throws without opening a session.
        if (CommonUtil.isBadUid(studyUid)) {
            LOG.error("Invalid study UID:{} for forward storageID:{}", studyUid, pluginConfiguration.getId());
            throw new PacsOnePluginException("Invalid study UID");
        }

        // try-with-resources closes the session on every path; the transaction is begun and
        // committed explicitly.
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();

            // Builds a job row for the whole study: class "study" with the study UID as uuid,
            // destAet as target, the configured database username, the local clock as submit time,
            // and status "submitted", which makeForwardStatus reports as WORKING; the type,
            // priority, schedule and retry values are written as given.
            DbjobEntity dbjobEntity = new DbjobEntity();
            dbjobEntity.setUsername(pluginConfiguration.getUsername());
            dbjobEntity.setAetitle(destAet);
            dbjobEntity.setType("Forward");
            dbjobEntity.setPriority((short) 1);
            dbjobEntity.setClazz("study");
            dbjobEntity.setUuid(studyUid);
            dbjobEntity.setSubmittime(Timestamp.valueOf(LocalDateTime.now()));
            dbjobEntity.setSchedule((short) -1);
            dbjobEntity.setStatus("submitted");
            dbjobEntity.setRetries((byte) 0);
            dbjobEntity.setRetryinterval((byte) 0);

            session.persist(dbjobEntity);
            session.getTransaction().commit();

            // The id is filled in by persist; callers must pass this string back to
            // getForwardStatus, which parses it with Integer.parseInt.
            return Integer.toString(dbjobEntity.getId());
        } catch (Exception e) {
            throw new PacsOnePluginException(
                    MessageFormat.format("Failed to create PACS-based forward job for storageId:{0}, studyUID:{1}, AET:{2}",
                            pluginConfiguration.getId(),
                            studyUid,
                            destAet
                    ), e);
        }
    }

    @Override
    public ForwardStatus getForwardStatus(final String forwardId, final ExtraParameters extraParameters) {

        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            // A non-numeric forwardId makes parseInt throw NumberFormatException, which the catch
            // below wraps; an unknown id makes session.get return null, which becomes UNKNOWN.
            DbjobEntity dbjobEntity = session.get(DbjobEntity.class, Integer.parseInt(forwardId));
            session.getTransaction().commit();

            return makeForwardStatus(forwardId, dbjobEntity);
        } catch (Exception e) {
            throw new PacsOnePluginException(
                    MessageFormat.format("Failed to get PACS-based forward job status for storageId:{0}, forwardId:{1}",
                            pluginConfiguration.getId(),
                            forwardId
                    ), e);
        }
    }

    /**
     * Compares status strings case-insensitively: "success" and "warning" give SUCCESS (warning is
     * logged with its details), "failed" gives ERROR, "submitted" or "processing" gives WORKING;
     * any other string, or a missing row, stays UNKNOWN with a warning. E.g. "Processing" yields
     * WORKING and "queued" yields UNKNOWN.
     */
    ForwardStatus makeForwardStatus(final String forwardId, final DbjobEntity dbjobEntity) {
        ForwardStatus ret = ForwardStatus.UNKNOWN;

        if (dbjobEntity != null) {
            if ("success".equalsIgnoreCase(dbjobEntity.getStatus())) {
                ret = ForwardStatus.SUCCESS;
            } else if ("warning".equalsIgnoreCase(dbjobEntity.getStatus())) {
                LOG.warn("Assuming success for PACS-based forward job {}: " +
                                "status {}, details {}, storageId:{}",
                        forwardId,
                        dbjobEntity.getStatus(),
                        dbjobEntity.getDetails(),
                        pluginConfiguration.getId()

                );

                ret = ForwardStatus.SUCCESS;
            } else if ("failed".equalsIgnoreCase(dbjobEntity.getStatus())) {
                ret = ForwardStatus.ERROR;
            } else if ("submitted".equalsIgnoreCase(dbjobEntity.getStatus()) ||
                    "processing".equalsIgnoreCase(dbjobEntity.getStatus())) {
                ret = ForwardStatus.WORKING;
            } else {
                LOG.warn("Unrecognized status of PACS-based forward job {}: " +
                                "status {}, details {}, storageId:{}",
                        forwardId,
                        dbjobEntity.getStatus(),
                        dbjobEntity.getDetails(),
                        pluginConfiguration.getId()

                );
            }
        } else {
            LOG.warn("PACS-based forward job {} not found, storageId:{}",
                    forwardId,
                    pluginConfiguration.getId()
            );
        }

        return ret;
    }

    @Override
    public List<ForwardDestination> getForwardDestinations(final ExtraParameters extraParameters) {
        LOG.warn("Method not implemented yet, will return no destinations");
        return Collections.emptyList();
    }

    /**
     * Asks HibernateUtil for a session factory for this storage id, connection URL and
     * credentials; both forward and getForwardStatus open sessions through here.
     */
    private SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", pluginConfiguration);

        return HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(),
            pluginConfiguration.getUsername(), pluginConfiguration.getPassword());
    }
}
