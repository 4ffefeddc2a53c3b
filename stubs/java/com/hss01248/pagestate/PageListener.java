// Stand-in for PageState (com.hss01248.pagestate): the app's retry callback, which the error page
// would call; the stand-in shows no error page.
package com.hss01248.pagestate;

import android.view.View;

public interface PageListener {
    void onRetry(View view);
}
