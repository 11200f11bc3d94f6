/*
 * Stand-in for dcm4che2 (not served anywhere): the members the qr plugin calls, doing the work through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che2.tool.dcmqr;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.LongStringAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.Association;
import com.pixelmed.network.FindSOPClassSCU;
import com.pixelmed.network.IdentifierHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;

/**
 * The C-FIND part of dcm4che2's DcmQR tool: Study Root queries on one association from open() to close(). The query
 * level brings its default return keys. With no relational queries negotiated, an IMAGE query without a
 * SeriesInstanceUID first asks for the study's series, then for the images of each series.
 */
public class DcmQR {

    public enum QueryRetrieveLevel {
        STUDY(TagFromName.StudyDate, TagFromName.StudyTime, TagFromName.AccessionNumber, TagFromName.StudyID,
                TagFromName.StudyInstanceUID, TagFromName.NumberOfStudyRelatedSeries,
                TagFromName.NumberOfStudyRelatedInstances),
        SERIES(TagFromName.Modality, TagFromName.SeriesNumber, TagFromName.SeriesInstanceUID,
                TagFromName.NumberOfSeriesRelatedInstances),
        IMAGE(TagFromName.InstanceNumber, TagFromName.SOPClassUID, TagFromName.SOPInstanceUID);

        private final AttributeTag[] returnKeys;

        QueryRetrieveLevel(AttributeTag... returnKeys) {
            this.returnKeys = returnKeys;
        }
    }

    private static final String FIND = SOPClass.StudyRootQueryRetrieveInformationModelFind;

    private final String name;
    private final Map<AttributeTag, String> keys = new LinkedHashMap<>();
    private String remoteHost;
    private int remotePort;
    private String calling;
    private String called;
    private QueryRetrieveLevel level = QueryRetrieveLevel.STUDY;
    private Association association;

    public DcmQR(String name) {
        this.name = name;
    }

    public void setRemoteHost(String host) {
        this.remoteHost = host;
    }

    public void setRemotePort(int port) {
        this.remotePort = port;
    }

    /** Study Root FIND is proposed in both little endian transfer syntaxes. */
    public void configureTransferCapability(boolean ivrle) {
    }

    public void setCalling(String aeTitle) {
        this.calling = aeTitle;
    }

    /**
     * The reuseAssociation flag is ignored here, unlike dcm4che2, which keeps it for its retrieve
     * associations.
     */
    public void setCalledAET(String aeTitle, boolean reuseAssociation) {
        this.called = aeTitle;
    }

    public void setQueryLevel(QueryRetrieveLevel level) {
        this.level = level;
        for (AttributeTag tag : level.returnKeys) {
            keys.putIfAbsent(tag, null);
        }
    }

    // PixelMed takes its socket settings from its own defaults: the timeouts are accepted as given.
    public void setConnectTimeout(int ms) {
    }

    /**
     * Like the timeouts, the reaper period, TCP_NODELAY and close delay below are dropped here,
     * while dcm4che2 passes them on to its connection and device.
     */
    public void setAssociationReaperPeriod(int ms) {
    }

    public void setDimseRspTimeout(int ms) {
    }

    public void setRetrieveRspTimeout(int ms) {
    }

    public void setAcceptTimeout(int ms) {
    }

    public void setReleaseTimeout(int ms) {
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
    }

    public void setSocketCloseDelay(int ms) {
    }

    public void addReturnKey(int[] tagPath) {
        keys.putIfAbsent(tagOf(tagPath), null);
    }

    public void addMatchingKey(int[] tagPath, String value) {
        keys.put(tagOf(tagPath), value);
    }

    public void open() throws Exception {
        association = FindSOPClassSCU.getSuitableAssociation(remoteHost, remotePort, called, calling, FIND);
    }

    public List<DicomObject> query() throws Exception {
        if (level == QueryRetrieveLevel.IMAGE && keys.get(TagFromName.SeriesInstanceUID) == null) {
            Map<AttributeTag, String> seriesKeys = new LinkedHashMap<>();
            seriesKeys.put(TagFromName.StudyInstanceUID, keys.get(TagFromName.StudyInstanceUID));
            seriesKeys.put(TagFromName.SeriesInstanceUID, null);
            List<DicomObject> results = new ArrayList<>();
            for (DicomObject series : find(QueryRetrieveLevel.SERIES, seriesKeys)) {
                Map<AttributeTag, String> imageKeys = new LinkedHashMap<>(keys);
                imageKeys.put(TagFromName.SeriesInstanceUID, series.getString(0x0020000E));
                results.addAll(find(QueryRetrieveLevel.IMAGE, imageKeys));
            }
            return results;
        }
        return find(level, keys);
    }

    private List<DicomObject> find(QueryRetrieveLevel findLevel, Map<AttributeTag, String> findKeys) throws Exception {
        AttributeList identifier = new AttributeList();
        put(identifier, TagFromName.QueryRetrieveLevel, findLevel.name());
        for (Map.Entry<AttributeTag, String> key : findKeys.entrySet()) {
            put(identifier, key.getKey(), key.getValue());
        }
        List<DicomObject> results = new ArrayList<>();
        new FindSOPClassSCU(association, FIND, identifier, new IdentifierHandler() {
            @Override
            public void doSomethingWithIdentifier(AttributeList match) {
                results.add(new BasicDicomObject(match));
            }
        });
        return results;
    }

    private static void put(AttributeList identifier, AttributeTag tag, String value) throws DicomException {
        Attribute attribute = AttributeList.getDictionary().getValueRepresentationFromTag(tag) == null
                ? new LongStringAttribute(tag) : AttributeFactory.newAttribute(tag);
        if (value != null) {
            attribute.addValue(value);
        }
        identifier.put(attribute);
    }

    /**
     * Only the last tag of the path is used, so a sequence path gives a top-level key, whereas
     * dcm4che2 puts the value in a nested sequence item.
     */
    private static AttributeTag tagOf(int[] tagPath) {
        int tag = tagPath[tagPath.length - 1];
        return new AttributeTag(tag >>> 16, tag & 0xFFFF);
    }

    public void close() throws Exception {
        if (association != null) {
            association.release();
            association = null;
        }
    }

    @Override
    public String toString() {
        return name + " " + calling + "->" + called + "@" + remoteHost + ":" + remotePort;
    }
}
