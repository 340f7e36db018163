package fr.ixsator.android_v2.itinisere.tool;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import fr.ixsator.android_v2.itinisere.R;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class XYMarkerView extends MarkerView {

    private TextView tvContent;

    public XYMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.mpandroidchart_tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // The Y value is rounded to a whole number and given an "m" suffix, e.g. 1234.6 is shown
        // as "1235m".
        tvContent.setText((Math.round(e.getY())) + "m");
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker over the point, with its bottom edge 4 px above it. For a 80x40 view
        // the offset is (-40, -44).
        MPPointF marker = new MPPointF(-(getWidth() / 2), -getHeight() - 4);
        return marker;
    }
}
