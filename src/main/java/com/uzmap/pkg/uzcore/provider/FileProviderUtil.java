/*
 * Converts between the app's files and content URIs, in both directions, for a DataProvider.
 * getResolver builds a RootsResolver that records the canonical form of each app folder that
 * exists. toUri finds the deepest root that holds a file and encodes the root name plus the rest
 * of the path. toFile reverses that and checks that the resolved file stays inside its root. The
 * static helpers wrap ParcelFileDescriptor.parseMode and Arrays.copyOf.
 */
package com.uzmap.pkg.uzcore.provider;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.uzmap.pkg.uzapp.DataProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps the app's own folders to DataProvider URIs: content://&lt;authority&gt;/&lt;root&gt;/&lt;path&gt;,
 * with the roots files, cache, external_files and external_cache. Files elsewhere get no URI.
 */
public final class FileProviderUtil {

    public static final String[] DEFAULT_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    public static DataProvider.FileUriResolver getResolver(Context context, String authority) {
        return new RootsResolver(context, authority);
    }

    /**
     * "r", "w", "wt", "wa", "rw" or "rwt" to ParcelFileDescriptor mode bits.
     */
    public static int parseMode(String mode) {
        // ParcelFileDescriptor.parseMode throws IllegalArgumentException for a mode string it does
        // not know.
        return ParcelFileDescriptor.parseMode(mode);
    }

    public static <T> T[] copyOf(T[] original, int newLength) {
        // Pads with nulls when newLength is larger than the array and truncates when it is
        // smaller.
        return Arrays.copyOf(original, newLength);
    }

    private static final class RootsResolver implements DataProvider.FileUriResolver {

        private final String authority;

        /**
         * Maps each root name to its canonical directory; LinkedHashMap keeps the roots in the
         * order they were added.
         */
        private final Map<String, File> roots = new LinkedHashMap<String, File>();

        RootsResolver(Context context, String authority) {
            this.authority = authority;
            addRoot("files", context.getFilesDir());
            addRoot("cache", context.getCacheDir());
            // The external folders can be null when shared storage is unavailable; addRoot skips
            // them, and their root names then resolve to nothing.
            addRoot("external_files", context.getExternalFilesDir(null));
            addRoot("external_cache", context.getExternalCacheDir());
        }

        private void addRoot(String name, File dir) {
            if (dir != null) {
                roots.put(name, canonical(dir));
            }
        }

        @Override
        public Uri toUri(File file) {
            String path = canonical(file).getPath();
            Map.Entry<String, File> best = null;
            for (Map.Entry<String, File> root : roots.entrySet()) {
                String rootPath = root.getValue().getPath();
                // Matching against rootPath plus a slash stops a sibling such as files2 from
                // matching the files root; when roots nest, the longest match wins.
                if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                        && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                    best = root;
                }
            }
            if (best == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            // rel is empty or starts with a slash; for example, root files and the file
            // <files>/img/a b.png give rel /img/a b.png and the encoded path files/img/a%20b.png.
            String rel = path.substring(best.getValue().getPath().length());
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(best.getKey()) + Uri.encode(rel, "/")).build();
        }

        @Override
        public File toFile(Uri uri) {
            String path = uri.getEncodedPath();
            // For the path /files/img/a%20b.png split is 6, so the root name is files and the rest
            // is img/a%20b.png; with no second slash the URI names the root itself.
            int split = path.indexOf('/', 1);
            String name = Uri.decode(path.substring(1, split < 0 ? path.length() : split));
            File root = roots.get(name);
            if (root == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            File file = split < 0 ? root : canonical(new File(root, Uri.decode(path.substring(split + 1))));
            // The file is canonicalized before this check, so .. segments or links that lead out
            // of the root end in SecurityException instead of a file.
            if (!file.getPath().equals(root.getPath()) && !file.getPath().startsWith(root.getPath() + "/")) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        }

        private static File canonical(File file) {
            try {
                // If canonicalizing fails, the absolute path is used instead, and it keeps any ..
                // segments unresolved.
                return file.getCanonicalFile();
            } catch (IOException e) {
                return file.getAbsoluteFile();
            }
        }
    }
}
