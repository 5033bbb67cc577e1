// Stand-in for com.github.javiersantos.appupdater.AppUpdater (not served by any registry here): no app
// store can be reached from here, so no update is ever found and start() shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private final Context context;
    private Display display = Display.DIALOG;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private int showEvery = 1;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater showEvery(int times) {
        this.showEvery = times;
        return this;
    }

    /** Checks for an update. With no store reachable the check never finds one, so nothing is shown. */
    public void start() {
    }
}
