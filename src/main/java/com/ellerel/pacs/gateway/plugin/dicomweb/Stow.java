/*
 * Posts one DICOM object to the server and logs any storage warning the server reports. store
 * wraps the stream in UploadableData and sends it with the study UID, body and content type
 * derived from it. It reads the success response as an attribute map and hands that map to
 * logWarningsIfPresent.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.UploadableData;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Stow {

    /**
     * Action template that StorageApiImpl.getSendUrl pairs with the stowRsUrl setting.
     */
    public static final String ACTION = "/studies/{study}";
    private static final Logger LOG = LoggerFactory.getLogger(Stow.class);
    private final RequestBuilder requestBuilder;
    private final String storageId;

    public Stow(RequestBuilder requestBuilder, PluginConfiguration configuration) {
        this.requestBuilder = requestBuilder;
        this.storageId = configuration.getId();
    }

    public void store(InputStream dicomInputStream) {
        final Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) {
            LOG.debug("store started for storageId={}", CommonUtils.getDump(storageId));
        }
        final UploadableData toBeUploaded = new UploadableData(dicomInputStream);

        // Try-with-resources closes the request whether parsing succeeds or throws. An IOException
        // becomes a DicomWebPluginException, so the finish log below is reached only after a
        // successful response.
        try (Request request = requestBuilder.buildPostRequest(toBeUploaded.getStudyUid(), "",
            "", "", toBeUploaded.buildRequestBody(), toBeUploaded.buildContentType())) {
            final Map<String, AttributeElement> details = request.getSuccessResponse(
                Request.DICOM_ATTRIBUTES_MAP);
            logWarningsIfPresent(details);
        } catch (IOException e) {
            throw new DicomWebPluginException("Upload failed", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("store finished for storageId={}, studyUid={}, done in {} ms",
                CommonUtils.getDump(storageId), toBeUploaded.getStudyUid(),
                Duration.between(startTime, Instant.now()).toMillis());
        }
    }

    /**
     * Reads only the first Warning Reason value inside the Referenced SOP Sequence and logs it as
     * four uppercase hex digits; for example, 45056 is logged as B000H (45056). Each missing level
     * returns without logging.
     */
    void logWarningsIfPresent(Map<String, AttributeElement> response) {
        if (response == null) {
            return;
        }
        // The unchecked casts assume this exact nesting. A ClassCastException, or a null Value
        // list, is caught below and logged at info level, so warning inspection does not fail an
        // upload the server already accepted.
        try {
            // Referenced SOP Sequence
            final AttributeElement referencedSopSequence = response.get("00081199");
            if (referencedSopSequence == null) {
                return;
            }
            final Map<String, Map<String, Object>> container = (Map<String, Map<String, Object>>) referencedSopSequence.getValueAsObject();
            if (container == null) {
                return;
            }
            // Warning Reason
            final Map<String, Object> warningReasonObj = container.get("00081196");
            if (warningReasonObj == null) {
                return;
            }
            final List<Integer> values = (List<Integer>) warningReasonObj.get("Value");
            if (values.isEmpty()) {
                return;
            }
            final Integer warningObj = values.get(0);
            final String warningCode = String.format("%04X", warningObj);
            if (LOG.isWarnEnabled()) {
                LOG.warn("Storage {}: upload completed with a Warning {}H ({})",
                    CommonUtils.getDump(storageId), warningCode, warningObj);
            }
        } catch (Exception e) {
            LOG.info("Unexpected structure of the server response, can't examine for warnings", e);
        }
    }
}
