/*
 * Shows a plain list dialog of a video's source names and reports the picked row's index to a
 * listener; initList supplies both before show() is called.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.app.AlertDialog;
import android.content.Context;

import com.pelbelio.news.mobile.live_xm.player.model.SwitchVideoModel;

import java.util.List;

/**
 * Lists a video's sources by name; picking one tells its position.
 */
public class SwitchVideoTypeDialog {
    private final Context context;
    private List<SwitchVideoModel> list;
    private OnListItemClickListener listener;

    public interface OnListItemClickListener {
        void onItemClick(int position);
    }

    public SwitchVideoTypeDialog(Context context) {
        this.context = context;
    }

    public void initList(List<SwitchVideoModel> list, OnListItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public void show() {
        // A null list gives an empty names array, so the dialog opens with no rows instead of
        // failing.
        String[] names = new String[list == null ? 0 : list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        // Each show() builds a new dialog whose rows follow the list's order, so picking the
        // second name sends 1.
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> {
                    // The dialog closes before the listener runs; with no listener set, a pick
                    // only closes it.
                    dialog.dismiss();
                    if (listener != null) listener.onItemClick(which);
                })
                .show();
    }
}
