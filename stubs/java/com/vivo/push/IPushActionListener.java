// Stand-in for vivo push's com.vivo.push.IPushActionListener (vivo push SDK, not served by Maven):
// only what the app calls.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
