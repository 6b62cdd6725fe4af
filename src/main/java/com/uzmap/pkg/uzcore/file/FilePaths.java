/*
 * A singleton that builds absolute paths in the app's files and cache folders. It reaches the
 * context through SuperWebview on every call, so it fails the way SuperWebview.getInstance does
 * when the core is not running.
 */
package com.uzmap.pkg.uzcore.file;

import com.uzmap.pkg.uzcore.SuperWebview;

import java.io.File;

/**
 * The app's folders: the root is the app's files folder, with download, media, picture and
 * apploader folders in it; cache files go to the app's cache folder. Folders are made on use.
 */
public final class FilePaths {

    private static final FilePaths instance = new FilePaths();

    public static FilePaths getInstance() {
        return instance;
    }

    private static File root() {
        return SuperWebview.getInstance().getContext().getFilesDir();
    }

    public String getRootPath(String filename) {
        return path(root(), filename);
    }

    public String getCachePath(String filename) {
        return path(SuperWebview.getInstance().getContext().getCacheDir(), filename);
    }

    public String getDownloadPath(String filename) {
        return path(new File(root(), "download"), filename);
    }

    public String getMediaPath(String filename) {
        return path(new File(root(), "media"), filename);
    }

    public String getPicturePath(String filename) {
        return path(new File(root(), "picture"), filename);
    }

    /**
     * The apploader folder itself, with no file name: for example, "<files>/apploader".
     */
    public String getApploaderPath() {
        return path(new File(root(), "apploader"), null);
    }

    private static String path(File dir, String filename) {
        // Creates the folder chain before returning, so callers can write to the path at once;
        // when the folders already exist, the failed result is ignored.
        dir.mkdirs();
        // A null file name gives the folder's own path; otherwise the name is resolved inside that
        // folder.
        return filename == null ? dir.getAbsolutePath() : new File(dir, filename).getAbsolutePath();
    }
}
