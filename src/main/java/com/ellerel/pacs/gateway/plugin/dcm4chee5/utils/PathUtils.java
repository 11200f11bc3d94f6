/*
 * File-system helpers that report failure through return values and logs instead of exceptions.
 * pathExist guards most methods, and copyDirectories relies on createDirectories both for the
 * destination root and for each copied file's parent.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {
    private static final Logger LOG = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {
    }

    /**
     * False for null, for a path whose text is empty, and for anything that does not exist,
     * whether file or directory.
     */
    public static boolean pathExist(Path filePath) {
        return filePath != null && !filePath.toString().isEmpty() && filePath.toFile().exists();
    }

    /**
     * True only for an existing directory with no entries. A regular file, a missing path or a
     * read error all give false.
     */
    public static boolean isEmptyDirectory(Path path) {
        if (pathExist(path)) {
            try (DirectoryStream<Path> directory = Files.newDirectoryStream(path)) {
                return !directory.iterator().hasNext();
            } catch (Exception e) {
                LOG.trace("Failed to check if directory not empty", e);
            }
        }
        return false;
    }

    public static void createDirectories(Path directoryPath) {
        if (!pathExist(directoryPath)) {
            try {
                Files.createDirectories(directoryPath);
            } catch (IOException e) {
                LOG.error("Filed to create directories:{}", directoryPath, e);
            }
        }
    }

    /**
     * Copies each regular file to the same relative place under destination, overwriting existing
     * files. Empty subdirectories are not recreated. The relative part is the file's path text
     * minus the source prefix, so source /a/src, file /a/src/x/y.txt and destination /b give
     * /b/x/y.txt. A failed copy is logged and the walk continues.
     */
    public static void copyDirectories(Path source, Path destination) {
        if (!pathExist(source)) {
            return;
        }
        createDirectories(destination);
        try (Stream<Path> stream = Files.walk(source)) {
            stream
                    .filter(Files::isRegularFile)
                    .forEach(filePathSource -> {
                        Path filePathDestination = Paths.get(
                                destination.toString(),
                                filePathSource.toString().substring(source.toString().length())
                        );
                        createDirectories(filePathDestination.getParent());
                        try {
                            Files.copy(filePathSource, filePathDestination, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            LOG.error("Filed to copy file:{} -> {}", filePathSource, filePathDestination, e);
                        }
                    });
        } catch (Exception e) {
            LOG.error("Failed delete directory with files:{}", destination, e);
        }
    }

    /**
     * Reverse ordering puts /d/x ahead of /d, so children are deleted before their parents. The
     * results of File::delete are ignored, so 1 only means the path existed.
     */
    public static int deleteDirectories(Path directoryPath) {
        if (pathExist(directoryPath)) {
            try (Stream<Path> stream = Files.walk(directoryPath)) {
                stream
                        .sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(File::delete);
            } catch (Exception e) {
                LOG.error("Failed delete directory with files:{}", directoryPath, e);
            }
            return 1;
        }
        return 0;
    }

    public static Path getDirectory(String cacheDirectory) {
        Path directory = null;
        if (CommonUtil.isEmpty(cacheDirectory)) {
            return directory;
        }
        if (cacheDirectory.startsWith("file:///")) {
            try {
                directory = Paths.get(new URL(cacheDirectory).toURI()).toAbsolutePath();
            } catch (MalformedURLException | URISyntaxException e) {
                LOG.error("Failed to form path for {}", cacheDirectory, e);
            }
        }
        if (directory == null) {
            directory = Paths.get(cacheDirectory).toAbsolutePath();
        }
        return directory;
    }

    /**
     * Missing files and read errors give "".
     */
    public static String getPathContent(Path filePath) {
        if (pathExist(filePath)) {
            try {
                return new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                LOG.error("Failed to read data:{}", filePath, e);
            }
        }
        return "";
    }

    /**
     * Creates or truncates the file, and SYNC makes the write reach the storage device before
     * returning. Null data, a missing parent directory or any other failure gives false.
     */
    public static boolean setPathContent(Path filePath, String data) {
        if (data != null) {
            try {
                OpenOption[] myOptions = new OpenOption[]{
                        StandardOpenOption.WRITE,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING,
                        StandardOpenOption.SYNC};
                Files.write(
                        filePath,
                        data.getBytes(StandardCharsets.UTF_8),
                        myOptions);
                return true;

            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
        return false;
    }
}
