/*
 * Stand-in for dcm4che3 (not served anywhere): the members the plugins call, reading DICOM through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che3.io;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.TagFromName;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che3.data.Attributes;

/**
 * Reads a Part-10 file or a bare data set (its transfer syntax guessed).
 */
public class DicomInputStream implements Closeable {

    private final InputStream in;

    public DicomInputStream(InputStream in) {
        this.in = in;
    }

    /** The data set up to the pixel data. */
    public Attributes readDataset() throws IOException {
        AttributeList list = new AttributeList();
        try {
            // Stops at the pixel data; dcm4che3's readDataset() reads the whole data set.
            list.read(new com.pixelmed.dicom.DicomInputStream(in), TagFromName.PixelData);
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
        return new Attributes(list);
    }

    public void readAllAttributes(Attributes attributes) throws IOException {
        attributes.addAll(readDataset());
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
