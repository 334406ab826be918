// Stand-in for Play's in-app review (com.google.android.play:review), whose calls return
// com.google.android.gms.tasks.Task where the app expects tasks.Task: what a granted review request gives.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
