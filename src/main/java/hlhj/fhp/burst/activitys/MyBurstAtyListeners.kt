package hlhj.fhp.burst.activitys

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import hlhj.fhp.burst.adapter.CommentAdp2
import hlhj.fhp.burst.bean.MyBurstBean

// The row actions of MyBurstAty's list.

/** MyBurstAty shows a report's whole text already; the button goes away when tapped. */
class ContentCheckAllListener(private val button: TextView) : View.OnClickListener {
    override fun onClick(view: View?) {
        AutoTrackerAgent.onViewClick(view)
        button.visibility = View.GONE
    }
}

/** Lists every comment of the report. */
class CheckAllCommentListener(adapter: BaseQuickAdapter<*, *>, private val item: MyBurstBean.DataBean) : View.OnClickListener {
    override fun onClick(view: View) {
        AutoTrackerAgent.onViewClick(view)
        AlertDialog.Builder(view.context)
                .setAdapter(CommentAdp2(view.context, item.comment as ArrayList<MyBurstBean.DataBean.CommentBean>), null)
                .show()
    }
}
