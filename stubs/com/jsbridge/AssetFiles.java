// Stand-in for the outside file helper that MediaUtils uses: fileExists(path) is the real check
// that a file is at that path.
package com.jsbridge;

import java.io.File;

public final class AssetFiles {
    private AssetFiles() {
    }

    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
