// Stand-in for com.github.javiersantos.appupdater.enums.UpdateFrom (AppUpdater, not served by any registry here).
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
