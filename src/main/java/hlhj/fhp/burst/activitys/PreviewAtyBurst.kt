/*
 * Shows a pager of images, one per page, with a "current / total" counter. The image strings come
 * from the launching intent's "imgs" extra. The list is filled after the adapter is attached, and
 * the adapter is then notified. A page listener keeps the counter in step as the user swipes.
 */
package hlhj.fhp.burst.activitys

import android.os.Bundle
import android.support.v4.view.ViewPager

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.base.TMActivity

import hlhj.fhp.burst.R
import hlhj.fhp.burst.adapter.PreViewAdpBurst

import kotlinx.android.synthetic.main.aty_preview_burst.*

class PreviewAtyBurst : TMActivity() {

    private val datas = ArrayList<String>()
    private var previewAdp: PreViewAdpBurst? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_preview_burst)
        previewAdp = PreViewAdpBurst(datas, this, this)

        viewPager.adapter = previewAdp
        datas.addAll(intent.getStringArrayListExtra("imgs")!!)
        // Items were added after the pager got its adapter, so this notification is what makes the
        // pager show them.
        previewAdp?.notifyDataSetChanged()

        itemPro.text = "1 / ${datas.size}"

        llBack.setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            finish()
        }
        if (viewPager != null){
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Position is zero-based, so the third of five pages shows "3 / 5".
                    itemPro.text=((position+1).toString()+" / ${datas.size}")
                }
            })
        }
    }
}
