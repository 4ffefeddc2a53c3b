package hlhj.fhp.burst.activitys

import android.text.TextUtils
import android.view.View
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.lzy.okgo.OkGo
import com.pelnelix.ventures.bean.utils.TMEnterUtil
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import hlhj.fhp.burst.Contents
import kotlinx.android.synthetic.main.activity_burst_detail_aty.*

/**
 * Sends the detail page's comment box: on the report (cid "0") or as an answer to the comment cid;
 * SendCallback handles the answer. As in the list's comment box, a member without a bound mobile
 * number is sent to bind one first.
 */
class SendListener(private val aty: BurstDetailAty) : View.OnClickListener {
    override fun onClick(view: View?) {
        AutoTrackerAgent.onViewClick(view)
        if (TextUtils.isEmpty(TMSharedPUtil.getTMUser(aty).mobile)) {
            TMEnterUtil.gotoBindingmobile(aty, "", "", "")
            return
        }
        OkGo.get<String>(Contents.PUBLICK_URL + Contents.COMMENT)
                .params("token", TMSharedPUtil.getTMToken(aty))
                .params("burst_id", aty.bid)
                .params("content", aty.etContent.text.toString())
                .params("comment_id", aty.cid)
                .execute(SendCallback(aty))
    }
}
