/*
 * A thin instance wrapper over java.io.File, java.nio.file.Files and Commons IO FileUtils, with
 * each method passing straight through, so code holding an instance, such as EventApiImpl, can
 * have its file-system access substituted.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.FileUtils;

public class FileSystemWrapper {

    public boolean fileExists(File f) {
        return f.exists();
    }

    /**
     * Returns false both on failure and when the directory already exists, unlike
     * createDirectories.
     */
    public boolean mkdirs(File dir) {
        return dir.mkdirs();
    }

    public BasicFileAttributes getBasicAttributes(Path object) throws IOException {
        return Files.readAttributes(object, BasicFileAttributes.class);
    }

    public void createDirectories(Path dir) throws IOException {
        Files.createDirectories(dir);
    }

    public void delete(Path object) throws IOException {
        Files.delete(object);
    }

    /**
     * A null prefix and suffix let Files choose the name, which gets a ".tmp" suffix.
     */
    public Path createTempFile(Path where) throws IOException {
        return Files.createTempFile(where, null, null);
    }

    public void move(Path src, Path dst, StandardCopyOption... options) throws IOException {
        Files.move(src, dst, options);
    }

    public InputStream newInputStream(Path file) throws IOException {
        return Files.newInputStream(file);
    }

    /**
     * Throws if the file is missing, so callers check existence first.
     */
    public void forceDelete(File f) throws IOException {
        FileUtils.forceDelete(f);
    }
}
