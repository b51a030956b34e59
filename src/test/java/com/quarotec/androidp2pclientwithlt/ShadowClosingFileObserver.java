package com.quarotec.androidp2pclientwithlt;

import android.os.FileObserver;

import java.io.IOException;
import java.nio.file.WatchService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's FileObserver opens an inotify instance per observer and never closes it, so a whole
 * run of job tests nears the host's per-user limit; this closes it when the app stops watching.
 */
@Implements(FileObserver.class)
public class ShadowClosingFileObserver extends ShadowFileObserver {
    @Implementation
    @Override
    protected void stopWatching() {
        super.stopWatching();
        try {
            ReflectionHelpers.<WatchService>getField(this, "watchService").close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
