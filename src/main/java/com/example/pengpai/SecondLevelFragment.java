/*
 * Shows a deeper web page whose address comes from the "load_url" argument, or the base page when
 * no such argument is given.
 */
package com.example.pengpai;

import android.os.Bundle;

public class SecondLevelFragment extends AskPoliticsBaseFragment {
    /**
     * The bundle is stored as the fragment's arguments, so it survives when the system recreates
     * the fragment.
     */
    public static SecondLevelFragment newInstance(Bundle bundle) {
        SecondLevelFragment fragment = new SecondLevelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    String getLoadUrl() {
        Bundle arguments = getArguments();
        String url;
        if (arguments != null && arguments.containsKey("load_url")) {
            url = arguments.getString("load_url");
            new Function(getContext(), this);
        } else {
            // Without load_url, the domain comes from getTMBaseConfig and is followed by
            // Util.PATH.
            url = new Function(getContext(), this).getTMBaseConfig().getDomain() + Util.PATH;
        }
        return url;
    }
}
