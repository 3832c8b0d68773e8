package com.facebook.imagepipeline.datasource;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Stands in for the bitmap subscriber that the app's own build of the image pipeline carried: the
 * served Fresco 1.13 has BaseBitmapDataSubscriber only. A caller may be told before the fetch
 * starts (onStartImpl) and may ignore failures.
 */
public abstract class SimpleBitmapDataSubscriber extends BaseBitmapDataSubscriber {

    public void onStartImpl() {
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
    }
}
