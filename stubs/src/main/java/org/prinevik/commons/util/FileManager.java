package org.prinevik.commons.util;

import java.io.File;

/**
 * Stands in for the platform's temporary upload store, the folder temp under the uploads setting.
 */
public class FileManager {

    public static File getFileByPath(String path) {
        File file = new File(System.getProperty("uploads", "target/uploads") + "/temp", path);
        return file.exists() ? file : null;
    }
}
