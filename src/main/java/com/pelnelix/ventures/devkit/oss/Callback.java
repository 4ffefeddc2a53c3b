/*
 * Defines do-nothing upload and download event hooks, so a subclass overrides only the events it
 * cares about.
 */
package com.pelnelix.ventures.devkit.oss;

import java.io.InputStream;

public abstract class Callback {
    public void updateProgress(int progress){

    }
    void downloadComplete(InputStream stream){

    }
    void downloadFail(String info){

    }

    public void displayInfo(String info){

    }

    public void uploadComplete(String loca_str,String name){

    }
    public void uploadFail(String exception){

    }
}
