/*
 * Stand-in for the options-menu type of the 3.x action-bar library, which no registry serves.
 * It adds nothing to the platform Menu; BaseActivity hands the platform menu on through it.
 */
package android.support.v4.view;

public interface Menu extends android.view.Menu {
}
