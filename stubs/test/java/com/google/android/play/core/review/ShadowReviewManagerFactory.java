package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play in-app review service: ReviewManagerFactory answers with the library's own FakeReviewManager.
 */
@Implements(value = ReviewManagerFactory.class, isInAndroidSdk = false)
public class ShadowReviewManagerFactory {
    @Implementation
    protected static ReviewManager create(Context context) {
        // FakeReviewManager shows no review card and always reports success.
        return new FakeReviewManager(context);
    }
}
