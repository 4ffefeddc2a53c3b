/*
 * Opens VideoPlayActivity for disclose; activity!! throws when the fragment has no activity.
 */
package org.quavetor.app.ui

fun DiscloseDetailFragment.startVideoFromHeader() {
    VideoPlayActivity.start(activity!!, disclose)
}
