/*
 * Popup menu of country or region dialing entries, where each label and its code share an index.
 * Every constructor fills the menu using the index as group, id and order, and setListener maps a
 * clicked item's id back to both lists.
 */
package org.quavetor.app.widget

import android.content.Context
import android.support.v7.widget.PopupMenu
import android.view.View

/**国家或地区选择的pop*/
class NationPopMenu : PopupMenu {
    private val keys = arrayListOf(
        "中国大陆(+86)",
        "中国台湾(+886)",
        "中国香港(+852)",
        "中国澳门(+853)",
        "United States(+1)",
        "Deutschland(+49)",
        "United Kingdom(+44)                           ",
        "La france(+33)",
        "Россия(+7)",
        "India(+91)")

    /**
     * Must keep the same order and length as keys, because both lists are indexed by the menu item
     * id.
     */
    private val codes = arrayListOf("86", "886", "852", "853", "1", "49", "44", "33", "7", "91")



    constructor(context: Context, anchor: View) : super(context, anchor) {
        init()
    }

    constructor(context: Context, anchor: View, gravity: Int) : super(context, anchor, gravity) {
        init()
    }

    constructor(context: Context, anchor: View, gravity: Int, popupStyleAttr: Int, popupStyleRes: Int)
            : super(context, anchor, gravity, popupStyleAttr, popupStyleRes) {
        init()
    }

    private fun init() {

        keys.forEachIndexed { index, s ->
            menu.add(index, index, index, s)
            }
        }

    fun setListener(listener: (String, String) -> Unit) {

        setOnMenuItemClickListener {
            listener(keys[it.itemId], codes[it.itemId])
            false
        }
        // Fires once immediately with the first entry, so callers get a default selection without
        // any click.
        listener(keys[0], codes[0])
    }

}
