/*
 * Shared base for the plugin's query/retrieve calls. It holds the plugin configuration and offers
 * helpers that read restriction and session values, filter studies by allowed patient IDs and fill
 * in report URLs. makeDcm4CheQR runs one C-FIND through dcm4che2's DcmQR. It borrows a calling AE
 * title with getCFindAeTitle and must return it through removeCFindAeTitle with the same id, which
 * its finally block does.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.archimed.log.DefaultJdtLogger;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CBasic {
    private static final Logger LOG = LoggerFactory.getLogger(CBasic.class);

    protected final PluginConfiguration cfg;

    public CBasic(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * converting the slf4j logging level to the JdtLogger level
     */
    public static void setLogger() {
        // The checks run from least to most verbose, so each enabled level overrides the one
        // before and the last match wins: with debug on the level ends at 2, with only error on it
        // ends at 5, and with none enabled it is left unchanged.
        if (LOG.isErrorEnabled()) {
            DefaultJdtLogger.setLevel(5);
        }
        if (LOG.isWarnEnabled()) {
            DefaultJdtLogger.setLevel(4);
        }
        if (LOG.isInfoEnabled()) {
            DefaultJdtLogger.setLevel(3);
        }
        if (LOG.isDebugEnabled()) {
            DefaultJdtLogger.setLevel(2);
        }
    }

    /**
     * Yields an empty list when no restriction is supplied, which allowStudy reads as permission
     * for every patient.
     */
    public static List<String> getRestrictedPatientIds(ExtraParameters extraParameters) {
        if (extraParameters != null && extraParameters.hasParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS)) {
            return extraParameters.getParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS, List.class);
        }
        return new ArrayList<>();
    }

    public static String getSessionId(ExtraParameters extraParameters) {
        if (extraParameters != null && extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
            return extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
        }
        return "";
    }

    /**
     * An empty collection means no restriction, so every study passes; otherwise the ID must match
     * exactly, e.g. allowed [A, B] with patient C gives false.
     */
    public boolean allowStudy(Collection<String> patientIds, String patientId) {
        if (patientIds.isEmpty()) {
            return true;
        }
        return patientIds.contains(patientId);
    }

    /**
     * A configured local AE title is used as is; only when it is blank is a title taken from the
     * cache under this id, which the caller must release with removeCFindAeTitle.
     */
    public static String getCFindAeTitle(String id, PluginConfiguration cfg) {
        String aeTitle = cfg.getCFindLocalAET();
        if (CommonUtil.isEmpty(aeTitle)) {
            aeTitle = Cache.getFreeAeTitle(id, cfg);
        }
        return aeTitle;
    }

    /**
     * Mirrors getCFindAeTitle: the cache entry is removed only when no fixed local AE title is
     * configured, since only then was one taken.
     */
    public static void removeCFindAeTitle(String id, PluginConfiguration cfg) {
        if (CommonUtil.isEmpty(cfg.getCFindLocalAET())) {
            Cache.removeFreeAeTitle(id);
        }
    }

    public List<DicomObject> makeDcm4CheQR(DcmQR.QueryRetrieveLevel level, Map<Integer, Object> matchingKeys, Set<Integer> returnKeys) {
        if (level == null) {
            return new ArrayList<>();
        }
        // The nanosecond suffix gives each call its own cache key for borrowing and returning the
        // AE title.
        String id = "C-FIND" + System.nanoTime();
        String localAet = getCFindAeTitle(id, cfg);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find {} level in storageID:{}, local AET:{}, matchingKeys:{}, returnKeys:{}",
                    level, cfg.getId(), localAet, CommonUtil.filtersToHex(matchingKeys), CommonUtil.fieldsToHex(returnKeys));
        }
        DcmQR qr = new DcmQR("DCMQR");
        qr.setRemoteHost(cfg.getRemoteHost());
        qr.setRemotePort(cfg.getRemotePort());
        qr.configureTransferCapability(false);
        qr.setCalling(localAet);
        qr.setCalledAET(cfg.getRemoteAET(), false);
        qr.setQueryLevel(level);
        int timeoutMs = cfg.getNetworkTimeout();
        if (timeoutMs > 0) {
            qr.setConnectTimeout(timeoutMs);
            qr.setAssociationReaperPeriod(timeoutMs);
            qr.setDimseRspTimeout(timeoutMs);
            qr.setRetrieveRspTimeout(timeoutMs);
            qr.setAcceptTimeout(timeoutMs);
        }
        qr.setReleaseTimeout(0);
        qr.setTcpNoDelay(true);
        qr.setSocketCloseDelay(0);
        // Return keys are added with no value so the remote fills them in; matching keys carry
        // their value as text.
        returnKeys.forEach(key -> qr.addReturnKey(toPath(key)));
        matchingKeys.forEach((key, value) -> qr.addMatchingKey(toPath(key), value.toString()));
        List<DicomObject> results;
        try {
            qr.open();
            results = new ArrayList<>(qr.query());
        } catch (InterruptedException e) {
            LOG.error("Interrupted find {} level in storageID:{}, local AET:{}, matchingKeys:{}, returnKeys:{}",
                    level, cfg.getId(), localAet, CommonUtil.filtersToHex(matchingKeys), CommonUtil.fieldsToHex(returnKeys));
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new QRPluginException("Interrupted to find " + level, e);
        } catch (Exception e) {
            LOG.error("Failed to find {} level in storageID:{}, local AET:{}, matchingKeys:{}, returnKeys:{}",
                    level, cfg.getId(), localAet, CommonUtil.filtersToHex(matchingKeys), CommonUtil.fieldsToHex(returnKeys));
            throw new QRPluginException("Failed to find " + level, e);
        } finally {
            removeCFindAeTitle(id, cfg);
            closeQr(qr);
        }
        LOG.debug("QR query results: {} ", results.size());
        return results;
    }

    public static void closeQr(DcmQR qr) {
        // Close failures are logged and swallowed so they cannot replace the query's own result or
        // exception.
        if (qr != null) {
            try {
                qr.close();
                LOG.debug("DcmQR close");
            } catch (InterruptedException e) {
                LOG.error("DcmQR close interrupted", e);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LOG.error("DcmQR close failed with error", e);
            }
        }
    }

    public void setReportResult(Study study) {
        // The stored report value acts only as a flag: a non-empty value is replaced by the URL
        // template with placeholders filled in, e.g. template viewer/{storageId}/{studyUid} with
        // storage S1 and study 1.2.3 gives viewer/S1/1.2.3; an empty value or template clears it.
        if (study.hasAttribute(Tags.REPORT)) {
            String path = study.getAttribute(Tags.REPORT, String.class);
            if (CommonUtil.isEmpty(path) || cfg.getReportURL().isEmpty()) {
                study.setAttribute(Tags.REPORT, "");
            } else {
                String value = cfg.getReportURL().replace("{studyUid}", study.getUid());
                study.setAttribute(Tags.REPORT, value.replace("{storageId}", cfg.getId()));
            }
        }
    }

    /**
     * A one-element path addresses a top-level attribute rather than one nested in a sequence.
     */
    public static int[] toPath(int tag) {
        return new int[]{tag};
    }

    public static boolean isBadUid(String value) {
        return CommonUtil.isEmpty(value) || "-1".equals(value);
    }
}
