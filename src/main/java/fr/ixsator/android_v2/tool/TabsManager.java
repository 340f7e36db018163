/*
 * Builds a bar of one to three action tabs inside a host LinearLayout and swaps it whenever a
 * linked view is clicked. A TabsSet collects Tab entries through chained addTab calls.
 * connectToClickOn makes a click on a view show that set through enableTabsSet and then notify the
 * manager's listener. enableTabsSet inflates a layout chosen by tab count, fills each slot and
 * wires its touch, focus and click handling; dismissTabs hides the host. All sets share the one
 * host layout, so showing a set replaces whatever set was shown before.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

import java.util.ArrayList;
import java.util.List;

public class TabsManager {

    /**
     * Optional callback run after a linked view's tab set is shown; it may be null.
     */
    private OnLinkedViewClickListener listener;
    private LinearLayout linearLayout;
    private Context context;

    public interface OnLinkedViewClickListener{
        void onLinkedViewClickListener(View view);
    }

    public TabsManager(Context c, OnLinkedViewClickListener listener, LinearLayout linearLayout)
    {
        this.context = c;
        this.listener = listener;
        this.linearLayout = linearLayout;
    }

    public TabsSet newTabsSet()
    {
        return new TabsSet();
    }

    private class Tab
    {
        /**
         * One tab's normal icon, its icon while pressed or focused, its label string resource, and
         * the action run on click.
         */
        final int iconId;
        final int iconFocusedId;
        final int textId;
        final Runnable action;

        public Tab(final int iconId, final int iconFocusedId, final int textId, final Runnable action) {
            this.iconId = iconId;
            this.iconFocusedId = iconFocusedId;
            this.textId = textId;
            this.action = action;
        }
    }

    /**
     * Methods to enable or disable a set of tabs linked to a view
     */
    public class TabsSet
    {
        /**
         * Order matters: the first tab goes into slot 1, the second into slot 2, and the third
         * into slot 3.
         */
        protected List<Tab> tabs = new ArrayList<Tab>();

        /**
         * Returns this so calls can be chained, e.g.
         * newTabsSet().addTab(...).addTab(...).connectToClickOn(button).
         */
        public TabsSet addTab(final int iconId, final int iconFocusedId, final int textId, final Runnable action){
            tabs.add(new Tab(iconId, iconFocusedId, textId, action));
            return this;
        }

        public TabsSet connectToClickOn(final View v) {
            v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, boolean hasFocus) {
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The set is shown before the listener is told, so the listener already sees
                    // the new tabs in place.
                    enableTabsSet(TabsSet.this);
                    if (listener != null) {
                        listener.onLinkedViewClickListener(view);
                    }
                }
            });

            return this;
        }

    }

    /**
     * Update the view from a tab set specified
     * @param ts the set of tabs to show
     */
    public void enableTabsSet(TabsSet ts) {

        // Makes the host visible again in case dismissTabs hid it, then clears it so only this
        // set's layout remains.
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.removeAllViews();
        //Action layout
        LayoutInflater inflater = LayoutInflater.from(this.context);
        LinearLayout rootView = null;

        // A layout is picked only for sizes one, two and three; with any other size rootView stays
        // null, so a set must hold one to three tabs.
        if (ts.tabs.size() == 1) {
            rootView = (LinearLayout) inflater.inflate(R.layout.action_tab_one_action, null);
        }

        if (ts.tabs.size() == 2) {
            rootView = (LinearLayout) inflater.inflate(R.layout.action_tab_two_actions, null);
        }

        if (ts.tabs.size() == 3) {
            rootView = (LinearLayout) inflater.inflate(R.layout.action_tab_three_actions, null);
        }

        for (int i=0; i < ts.tabs.size(); i++) {
            final Tab tab = ts.tabs.get(i);

            int childViewResId = -1;
            int iconResId  = -1;
            int textResId = -1;

            // Slot IDs are fixed per index in the inflated layout; an index past 2 leaves them at
            // -1.
            if (i == 0){
                childViewResId = R.id.ll_action_tab_1;
                iconResId = R.id.action_tab_icon_1;
                textResId = R.id.action_tab_text_1;
            }

            if (i == 1){
                childViewResId = R.id.ll_action_tab_2;
                iconResId = R.id.action_tab_icon_2;
                textResId = R.id.action_tab_text_2;
            }

            if (i == 2){
                childViewResId = R.id.ll_action_tab_3;
                iconResId = R.id.action_tab_icon_3;
                textResId = R.id.action_tab_text_3;
            }

            //Get tab layout
            final LinearLayout childView = (LinearLayout) rootView.findViewById(childViewResId);

            TextView tv = (TextView) childView.findViewById(textResId);

            //Get icon
            final ImageView iv = (ImageView) childView.findViewById(iconResId);

            tv.setText(tab.textId);
            iv.setImageResource(tab.iconId);
            // Copies into final locals because iconResId and textResId are reassigned above, and
            // anonymous listeners can only capture final or effectively final values.
            final int finalIconResId = iconResId;
            final int finalTextViewResId = textResId;

            // TACTILE LISTENER
            childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    //Get icon
                    ImageView iv = (ImageView) view.findViewById(finalIconResId);
                    iv.setImageResource(hasFocus ? tab.iconFocusedId: tab.iconId);
                }
            });

            childView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    TextView tv = (TextView) view.findViewById(finalTextViewResId);

                    boolean hasFocus = false;
                    // DOWN and MOVE show the pressed look; UP and every other action, such as
                    // CANCEL, restore the normal icon, text color and background.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
                        hasFocus = true;
                    else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        hasFocus = true;
                    else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        hasFocus = false;

                    //Get icon
                    ImageView iv = (ImageView) view.findViewById(finalIconResId);
                    iv.setImageResource(!hasFocus ? tab.iconId: tab.iconFocusedId);

                    tv.setTextColor(!hasFocus ? ContextCompat.getColor(context, R.color.moovizy_home_tab_text_not_pressed) : ContextCompat.getColor(context, R.color.moovizy_home_tab_text_pressed));
                    view.setBackground(!hasFocus ? context.getResources().getDrawable(R.drawable.custom_color_tab_home_normal) : context.getResources().getDrawable(R.drawable.custom_color_tab_home_clicked));

                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs and the click listener below can fire.
                    return false;
                }
            });

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tab.action.run();
                }
            });
        }
        linearLayout.addView(rootView);
        linearLayout.invalidate();
    }

    /**
     * Only hides the host; the current tab views stay in it until the next enableTabsSet call
     * clears them.
     */
    public void dismissTabs() {
        linearLayout.setVisibility(View.GONE);
    }
}
