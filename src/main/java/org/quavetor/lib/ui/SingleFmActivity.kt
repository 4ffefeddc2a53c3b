/*
 * Hosts one fragment, named by class in the launching intent, inside the fl_content container. The
 * companion methods put the class name and an argument bundle into the intent. initViews later
 * reads them back, instantiates the fragment with that bundle and places it. If the name parameter
 * is absent, it finishes instead.
 */
package org.quavetor.lib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.example.componentslib.R

import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.utils.extends_.hasParam

/**
 * 描述:不能通过定义manifest来启动的fragment 使用该activity来启动
 */
class SingleFmActivity : BaseActivity(R.layout.activity_single_fragment) {

    companion object {
        /**
         * @param bundle 不传默认为空bundle
         */
        @JvmOverloads
        fun start(context: Context, fragmentClass: Class<*>?, bundle: Bundle = Bundle()) {
            val intent = Intent(context, SingleFmActivity::class.java)
            // A null class is sent as an empty name instead of a null extra.
            intent.putExtra(CommConstants.PARAM_NAME, if (fragmentClass == null) "" else fragmentClass.name)
            intent.putExtra(CommConstants.PARAM_OBJ, bundle)
            context.startActivity(intent)
        }

        /**
         * @param bundle 不传默认为空bundle
         */
        @JvmOverloads fun startActivityForResult(requestCode: Int, context: Activity,
                                                 fragmentClass: Class<*>?, bundle: Bundle = Bundle()) {
            val intent = Intent(context, SingleFmActivity::class.java)
            intent.putExtra(CommConstants.PARAM_NAME, if (fragmentClass == null) "" else fragmentClass.name)
            intent.putExtra(CommConstants.PARAM_OBJ, bundle)
            // The result comes back to the calling activity's onActivityResult under requestCode.
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * @param bundle 不传默认为空bundle
         */
        @JvmOverloads fun startActivityForResult(requestCode: Int, context: Fragment,
                                                 fragmentClass: Class<*>?, bundle: Bundle = Bundle()) {
            // The intent is built from the fragment's host activity, but it is started through the
            // fragment, so the result comes back to that fragment's onActivityResult.
            val intent = Intent(context.activity, SingleFmActivity::class.java)
            intent.putExtra(CommConstants.PARAM_NAME, if (fragmentClass == null) "" else fragmentClass.name)
            intent.putExtra(CommConstants.PARAM_OBJ, bundle)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun initViews() {
        super.initViews()
        if (hasParam(CommConstants.PARAM_NAME)) {
            var targetFragment: Fragment? = null
            try {
                // Fragment.instantiate loads the class by name and sets the bundle as its
                // arguments. A missing or non-Fragment class throws, and the exception is caught
                // and printed.
                targetFragment = Fragment.instantiate(this, intent.getStringExtra(CommConstants.PARAM_NAME),
                        intent.getBundleExtra(CommConstants.PARAM_OBJ))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // After a failed instantiation nothing is placed, and the activity stays open with an
            // empty container.
            if (targetFragment != null) {
                // Replace is used instead of add, so any fragment already in fl_content is swapped
                // out.
                supportFragmentManager.beginTransaction().replace(R.id.fl_content, targetFragment).commit()
            }
        } else {
            finish()
        }
    }

    // state is deliberately not saved
    override fun onSaveInstanceState(outState: Bundle?) {}
}
