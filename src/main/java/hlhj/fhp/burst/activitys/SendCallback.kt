/*
 * Handles the comment post request, driving the detail screen's loading dialog and refreshing its
 * list. onStart shows the dialog, and onError or onSuccess dismisses it. A response code of 1
 * clears the input and the comment list and calls getData again, while code 500 opens the login
 * dialog. Any other code, or a body that parses to null, only dismisses the dialog.
 */
package hlhj.fhp.burst.activitys

import android.widget.Toast

import com.google.gson.Gson
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import hlhj.fhp.burst.bean.BaseBean

import kotlinx.android.synthetic.main.activity_burst_detail_aty.*

class SendCallback(var aty: BurstDetailAty):StringCallback() {
    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
        // loadingDialog is lateinit, so this callback needs the activity to have run onCreate
        // first.
        aty.loadingDialog.show()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        aty.loadingDialog.dismiss()
    }

    override fun onSuccess(response: Response<String>?) {
        aty.loadingDialog.dismiss()
        val str = response?.body()
        val bean = Gson().fromJson<BaseBean>(str,BaseBean::class.java)
        if(bean!=null && bean.code == 1){
            Toast.makeText(aty,"评论成功",Toast.LENGTH_SHORT).show()
            aty.etContent.setText("")
            aty.datas.clear()
            aty.recyclerview.adapter?.notifyDataSetChanged()
            aty.getData(aty.bid)
        }else if (bean!=null && bean.code==500){
            GoLoginDialog(aty).show()
        }
    }
}
