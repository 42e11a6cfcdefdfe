/*
 * Stand-in for the menu-item type of the 3.x action-bar library, which no registry serves.
 * It adds nothing to the platform MenuItem; BaseActivity hands the platform item on through it.
 */
package android.support.v4.view;

public interface MenuItem extends android.view.MenuItem {
}
