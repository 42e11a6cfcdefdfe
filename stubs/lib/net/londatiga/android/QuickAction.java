/*
 * Stand-in for the QuickAction popup library, which no registry serves: a popup window under the
 * anchor that lists the action items and reports the position of the tapped one.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction extends PopupWindow {

    public interface OnActionItemClickListener {
        void onItemClick(int pos);
    }

    private final LinearLayout tracks;
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        super(context);
        tracks = new LinearLayout(context);
        tracks.setOrientation(LinearLayout.VERTICAL);
        setContentView(tracks);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        final int pos = tracks.getChildCount();
        TextView item = new TextView(tracks.getContext());
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        item.setPadding(24, 16, 24, 16);
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
        tracks.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Always drops the popup straight below the anchor; the QuickAction library measures the
        // room around the anchor and may place its popup above it, with an arrow.
        showAsDropDown(anchor);
    }
}
