/*
 * Sends a comment from an EditPop: after the click is tracked, a user with no stored mobile number
 * goes to mobile binding, otherwise the typed text is sent with the token, pop.bid and pop.cid.
 * The server's code decides whether the pop's listener hears of success or a login dialog appears.
 */
package hlhj.fhp.burst.customView

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.utils.TMEnterUtil
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.R
import hlhj.fhp.burst.activitys.GoLoginDialog
import hlhj.fhp.burst.bean.BaseBean

class CommentClickListener(private val pop:EditPop):View.OnClickListener{
    override fun onClick(view: View?) {
        AutoTrackerAgent.onViewClick(view)
        var user=TMSharedPUtil.getTMUser(pop.context);
        if(TextUtils.isEmpty(user.getMobile())){
            TMEnterUtil.gotoBindingmobile(pop.context,"","","");
        }else{
            OkGo.get<String>(Contents.PUBLICK_URL+Contents.COMMENT)
                    .params("token",TMSharedPUtil.getTMToken(pop.context))
                    .params("burst_id",pop.bid)
                    .params("content",pop.contentView.findViewById<EditText>(R.id.etContent).text.toString())
                    .params("comment_id",pop.cid)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            // A null body makes Gson return null, so neither branch runs but the
                            // pop is still dismissed.
                            var bean=Gson().fromJson<BaseBean>(response?.body(),BaseBean::class.java);
                            if(bean?.code==1){
                                // The text is read again from etContent rather than kept from the
                                // request; bean.data is passed in its string form.
                                pop.listener.commmentSuccess(pop.contentView.findViewById<EditText>(R.id.etContent).text.toString(),bean.data.toString())
                                Toast.makeText(pop.context,"评论成功",Toast.LENGTH_SHORT).show();
                            }else if(bean?.code==500){
                                GoLoginDialog(pop.context).show()
                            }
                            // Dismissal happens only in onSuccess, for every code including ones
                            // other than 1 and 500.
                            pop.dismiss();
                        }
                    })
        }    }
}
