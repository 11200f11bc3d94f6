/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.InputStream;

public interface StorageAPI {

    void store(InputStream dicom, ExtraParameters extraParameters);
}
