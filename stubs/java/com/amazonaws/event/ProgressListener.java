// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): the progress listener.
package com.amazonaws.event;

public interface ProgressListener {

    void progressChanged(ProgressEvent progressEvent);
}
