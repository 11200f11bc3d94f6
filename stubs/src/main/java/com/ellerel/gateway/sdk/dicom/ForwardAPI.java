/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.util.List;

public interface ForwardAPI {

    /** Returns the forward job's id. */
    String forward(String studyUid, String destinationAet, ExtraParameters extraParameters);

    ForwardStatus getForwardStatus(String forwardId, ExtraParameters extraParameters);

    List<ForwardDestination> getForwardDestinations(ExtraParameters extraParameters);
}
