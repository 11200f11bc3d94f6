package com.ellerel.pacs.gateway.plugin;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.TransferSyntax;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes small Part-10 test files (no pixel data) through PixelMed.
 */
public final class DicomFiles {

    private DicomFiles() {
    }

    /** Writes a file with the given (int tag, String value) pairs, and the SOP class and instance taken from them. */
    public static Path write(Path file, Object... tagsAndValues) throws Exception {
        AttributeList list = new AttributeList();
        // Arguments alternate tag and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a value that is not a String throws ClassCastException.
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            int tag = (Integer) tagsAndValues[i];
            // The int packs group and element, so 0x0020000D splits into group 0x0020 and element
            // 0x000D.
            Attribute attribute = AttributeFactory.newAttribute(new AttributeTag(tag >>> 16, tag & 0xFFFF));
            attribute.addValue((String) tagsAndValues[i + 1]);
            list.put(attribute);
        }
        // The SOP class and instance are taken from the list, so both tags must be among the
        // pairs.
        FileMetaInformation.addFileMetaInformation(list, TransferSyntax.ExplicitVRLittleEndian, "TEST");
        Files.createDirectories(file.getParent());
        list.write(file.toFile(), TransferSyntax.ExplicitVRLittleEndian, true, true);
        return file;
    }

    /** An image of a CT study with the usual study, series and image attributes. */
    public static Path image(Path file, String study, String series, int seriesNumber, String sop, int instanceNumber)
            throws Exception {
        return write(file, 0x00080016, "1.2.840.10008.5.1.4.1.1.2", 0x00080018, sop,
                0x00080020, "20260102", 0x00080030, "1011", 0x00080060, "CT", 0x00081030, "Head",
                0x00100010, "Doe^Jane", 0x00100020, "P001", 0x0020000D, study, 0x0020000E, series,
                0x00200011, String.valueOf(seriesNumber), 0x00200013, String.valueOf(instanceNumber));
    }
}
