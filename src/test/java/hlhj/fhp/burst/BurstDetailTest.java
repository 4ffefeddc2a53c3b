package hlhj.fhp.burst;

import android.content.Intent;
import android.widget.EditText;

import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hlhj.fhp.burst.activitys.BurstDetailAty;
import hlhj.fhp.burst.activitys.GoLoginDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A report's comment page (BurstDetailAty): its comments with the comment an answer answers, an
 * answer sent from the box, and a send without a login.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstDetailTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private BurstDetailAty open() {
        Intent intent = new Intent(runner.app(), BurstDetailAty.class).putExtra("type", "1").putExtra("id", 1);
        BurstDetailAty detail = (BurstDetailAty) runner.open(intent);
        assertTrue(runner.runUntil(() -> detail.getDatas().size() == 2, 10000));
        return detail;
    }

    @Test
    public void answerIsSentAndShown() {
        List<Integer> codes = new ArrayList<>();
        TMModelManager.getInstance(runner.app()).login("{\"mobile\":\"13800000001\",\"password\":\"123456\"}",
                new TMUserCallback<TMUser>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMUser user) {
                        codes.add(code);
                    }
                });
        assertTrue(runner.runUntil(() -> !codes.isEmpty(), 10000));
        BurstDetailAty detail = open();
        assertNull(detail.getDatas().get(0).p_comment);
        assertEquals("确实，今天早上堵了二十分钟。", detail.getDatas().get(1).p_comment.content);

        detail.setCid(String.valueOf(detail.getDatas().get(1).id));
        ((EditText) detail.findViewById(R.id.etContent)).setText("谢谢反映");
        detail.findViewById(R.id.btSend).performClick();
        assertTrue(runner.runUntil(() -> detail.getDatas().size() == 3, 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢反映", detail.getDatas().get(2).content);
        assertEquals("希望有关部门早点处理。", detail.getDatas().get(2).p_comment.content);
        assertEquals("", ((EditText) detail.findViewById(R.id.etContent)).getText().toString());
    }

    @Test
    public void expiredLoginIsAskedToLogInAgain() {
        TMUser stale = new TMUser();
        stale.setMobile("13800000001");
        stale.setToken("expired");
        TMSharedPUtil.saveTMUser(runner.app(), stale);
        BurstDetailAty detail = open();
        ((EditText) detail.findViewById(R.id.etContent)).setText("匿名评论");
        detail.findViewById(R.id.btSend).performClick();
        assertTrue(runner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof GoLoginDialog, 10000));
        assertEquals(2, detail.getDatas().size());
    }
}
