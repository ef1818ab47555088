/*
 * The constructor builds two equal-width TextViews and keeps their look in step through select.
 * The chosen segment gets a blue fill with white text, and the other gets the reverse. A tap
 * selects first and then calls the listener, so the listener sees the new state. Nothing public
 * can select a segment without a tap, and the text is set per index afterwards.
 */
package com.renvanix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-segment switch. Segment 0 starts selected; a tap selects a segment and reports its index.
 */
public class SegmentView extends LinearLayout {

    private TextView[] segments = new TextView[2];
    private onSegmentViewClickListener listener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < segments.length; i++) {
            final int index = i;
            segments[i] = new TextView(context);
            segments[i].setGravity(Gravity.CENTER);
            segments[i].setPadding(0, 20, 0, 20);
            segments[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (listener != null) {
                        listener.onSegmentViewClick(v, index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly between the two segments.
            addView(segments[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < segments.length; i++) {
            segments[i].setSelected(i == index);
            segments[i].setTextColor(i == index ? Color.WHITE : Color.parseColor("#3a87ec"));
            segments[i].setBackgroundColor(i == index ? Color.parseColor("#3a87ec") : Color.WHITE);
        }
    }

    public void setSegmentText(String text, int index) {
        // The index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        segments[index].setText(text);
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int position);
    }
}
