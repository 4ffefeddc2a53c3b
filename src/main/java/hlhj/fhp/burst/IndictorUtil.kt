/*
 * Fills a LinearLayout with one dot per data item and keeps the highlighted dot in step with the
 * ViewPager. It also advances the pager automatically through a Handler. The first step runs 1500
 * ms after setup or after the pager is reattached. Each step after that is scheduled from
 * onPageSelected.
 */
package hlhj.fhp.burst

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * description:Indictor的工具类
 */

object IndictorUtil {

    fun setIndicator(data:List<*>,context: Context,parent:LinearLayout,viewPager: ViewPager){
        // This is a one-element array so the Handler and the listener objects can share and change
        // the flag.
        val isAuto = booleanArrayOf(false)

        // The no-argument Handler binds to the calling thread's Looper, so setIndicator must run
        // on a thread that has one, such as the main thread.
        val handler1 = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                val curPage = viewPager.currentItem

                // The flag marks the next page selection as automatic, so that selection schedules
                // the following step.
                isAuto[0] = true
                viewPager.currentItem = curPage + 1
            }
        }

        // Empty data adds no dots. Child 0 is marked selected again on every pass, which assumes
        // parent had no children before the call.
        for (i in 0 until data.size) {
            val bt = Button(context)
            bt.setBackgroundResource(R.drawable.radiobt_slct)
            val params = LinearLayout.LayoutParams(context.resources.getDimension(R.dimen.indector).toInt(), context.resources.getDimension(R.dimen.indector).toInt())
            params.setMargins(10, 0, 0, 0)
            bt.layoutParams = params
            parent.addView(bt)
            val childAt = parent.getChildAt(0)
            childAt.setBackgroundResource(R.drawable.radiobt_slct1)
        }
        handler1.sendEmptyMessageDelayed(1, 1500)
        viewPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                handler1.removeMessages(1)
                handler1.sendEmptyMessageDelayed(1, 1500)
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler1.removeCallbacksAndMessages(null)
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                for (i in 0 until parent.childCount) {
                    val childAt = parent.getChildAt(i)
                    childAt.setBackgroundResource(R.drawable.radiobt_slct)
                }

                // Positions past the dot count wrap around. For example, with 3 items, page 7
                // highlights dot 7 % 3 = 1.
                parent.getChildAt(position % data.size).setBackgroundResource(R.drawable.radiobt_slct1)
                // Only automatic selections reschedule the next step. After a manual swipe, no new
                // message is queued by this listener.
                if (isAuto[0]) {
                    handler1.sendEmptyMessageDelayed(1, 3500)
                    isAuto[0] = false
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

}
