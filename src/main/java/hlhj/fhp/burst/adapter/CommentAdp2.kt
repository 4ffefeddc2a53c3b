/*
 * Adapts MyBurstBean comment beans for an AdapterView with the comment_item row layout. A comment
 * with an author name fills talker, separator and replayer. A comment without one hides talker and
 * separator and adds a colon after the replayer name. Each nickname is preferred over the plain
 * name only when it is non-null and non-empty. Row child views are cached per row view by
 * findViewOften.
 */
package hlhj.fhp.burst.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.MyBurstBean

class CommentAdp2(private val context: Context, private val datas: ArrayList<MyBurstBean.DataBean.CommentBean>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mConvertView = convertView
        // convertView is a recycled row when non-null, and inflating only when it is null keeps
        // the findViewOften tag cache alive across rebinds.
        if (mConvertView == null) {
            mConvertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null)
        }

        val talker = mConvertView?.findViewOften<TextView>(R.id.talker)
        val tvF = mConvertView?.findViewOften<TextView>(R.id.tv)
        val replayer = mConvertView?.findViewOften<TextView>(R.id.replayer)
        val tvContent = mConvertView?.findViewOften<TextView>(R.id.itemContent)
        val data = datas[position]
        if (data.member_name != null && data.member_name!!.isNotEmpty()) {
            talker?.visibility = View.VISIBLE
            tvF?.visibility = View.VISIBLE
            // For example, a one_member_nickname of "" with one_member_name "Bo" falls through to
            // "Bo"; talker follows the same rule below.
            if (data.one_member_nickname != null && data.one_member_nickname!!.isNotEmpty()) {
                replayer?.text = data.one_member_nickname
            } else {
                replayer?.text = data.one_member_name
            }

            if (data.member_nickname != null && data.member_nickname!!.isNotEmpty()) {
                talker?.text = data.member_nickname
            } else {
                talker?.text = data.member_name
            }
            tvContent?.text = data.content
        } else {
            // These views are hidden here and shown again in the other branch, so a recycled row
            // never keeps the previous comment's layout.
            talker?.visibility = View.GONE
            tvF?.visibility = View.GONE
            tvContent?.text = data.content
            if (data.one_member_nickname != null && data.one_member_nickname!!.isNotEmpty()) {
                replayer?.text = data.one_member_nickname!! + ":"
            } else {
                replayer?.text = data.one_member_name + ":"
            }
        }
        return mConvertView!!
    }

    override fun getItem(position: Int): Any {
        return datas[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return datas.size
    }

    // Caches looked-up child views in the view's tag
    @Suppress("UNCHECKED_CAST")
    fun <T : View> View.findViewOften(viewId: Int): T {
        // Reassigning tag installs the cache on first use, and a tag of any other type is
        // overwritten.
        val viewHolder: SparseArray<View> = tag as? SparseArray<View> ?: SparseArray()
        tag = viewHolder
        var childView: View? = viewHolder.get(viewId)
        if (childView == null) {
            childView = findViewById(viewId)
            viewHolder.put(viewId, childView)
        }
        return childView as T
    }

}
