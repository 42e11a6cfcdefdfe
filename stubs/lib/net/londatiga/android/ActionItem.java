/*
 * Stand-in for the QuickAction popup library, which no registry serves: one entry of the popup,
 * a title and an icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String title;
    private Drawable icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
