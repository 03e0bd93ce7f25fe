// Replacement for ExoPlayer's DownloaderConstructorHelper, which ExoPlayer 2.14.2 no longer has: it keeps the
// download cache and the upstream source as 2.14.2's CacheDataSource.Factory, the form 2.14.2's
// DefaultDownloaderFactory takes. Not ExoPlayer's own class.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

public final class DownloaderConstructorHelper {

    private final CacheDataSource.Factory cacheDataSourceFactory;

    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamFactory) {
        cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory);
    }

    /**
     * For 2.14.2's {@code new DefaultDownloaderFactory(CacheDataSource.Factory)}.
     */
    public CacheDataSource.Factory getCacheDataSourceFactory() {
        return cacheDataSourceFactory;
    }
}
