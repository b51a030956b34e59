/*
 * Stand-in for BigImageViewer's FrescoImageLoader (com.github.piasy:FrescoImageLoader, not served;
 * BigImageViewer and Fresco are). It hands BigImageView a local file for each image: a file: Uri
 * as it is, an image in Fresco's disk cache as the cached file, and any other image fetched
 * through Fresco's pipeline and written to a file in the app's cache directory.
 */
package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FrescoImageLoader implements ImageLoader {

    private final Context appContext;
    private final SparseArray<DataSource<?>> requests = new SparseArray<>();

    private FrescoImageLoader(Context appContext) {
        this.appContext = appContext;
    }

    /** Fresco must be initialised first. */
    public static FrescoImageLoader with(Context appContext) {
        // Unlike the library's with(), which initialises Fresco itself, this only keeps the
        // application context. Fresco must already be initialised, or the pipeline calls in
        // loadImage, cachedFile and prefetch fail.
        return new FrescoImageLoader(appContext.getApplicationContext());
    }

    @Override
    public void loadImage(int requestId, Uri uri, Callback callback) {
        File local = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : cachedFile(uri);
        if (local != null) {
            callback.onCacheHit(ImageInfoExtractor.getImageType(local), local);
            callback.onSuccess(local);
            return;
        }
        DataSource<CloseableReference<PooledByteBuffer>> source =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), true);
        requests.put(requestId, source);
        callback.onStart();
        source.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                if (!dataSource.isFinished()) return;
                requests.remove(requestId);
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                File file = new File(appContext.getCacheDir(), "biv-" + Integer.toHexString(uri.toString().hashCode()));
                try (InputStream in = new PooledByteBufferInputStream(ref.get()); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } catch (Exception e) {
                    callback.onFail(e);
                    return;
                } finally {
                    CloseableReference.closeSafely(ref);
                }
                callback.onCacheMiss(ImageInfoExtractor.getImageType(file), file);
                callback.onFinish();
                callback.onSuccess(file);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                requests.remove(requestId);
                callback.onFail(new Exception(dataSource.getFailureCause()));
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                callback.onProgress((int) (dataSource.getProgress() * 100));
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /** The image's file in Fresco's disk cache, or null. */
    private static File cachedFile(Uri uri) {
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache()
                .getResource(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null));
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    @Override
    public void prefetch(Uri uri) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), false);
    }

    @Override
    public void cancel(int requestId) {
        DataSource<?> source = requests.get(requestId);
        if (source != null) source.close();
        requests.remove(requestId);
    }

    @Override
    public void cancelAll() {
        for (int i = 0; i < requests.size(); i++) requests.valueAt(i).close();
        requests.clear();
    }
}
