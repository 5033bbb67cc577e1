// Stand-in for com.github.javiersantos.appupdater.AppUpdater (not served by any registry here): no app
// store can be reached from here, so no update is ever found and start() shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater showEvery(int times) {
        return this;
    }

    /** Checks for an update. With no store reachable the check never finds one, so nothing is shown. */
    public void start() {
    }
}
