package me.bravanex.android.views.toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The gift panel's "pick a gift first" message, shown as that
 * panel shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class XToastTest {

    @Test
    public void errorShowsItsText() {
        XToast.error(RuntimeEnvironment.getApplication(), "请选择礼物");
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
    }
}
