// Stand-in for com.github.javiersantos.appupdater.enums.Display (AppUpdater, not served by any registry here).
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
