/*
 * Section title row. update shows the title from the applet's HeaderData when there is one, and
 * otherwise the string resource id carried by its HeaderSignature.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.header.HeaderData;
import fr.ixsator.android_v2.applet.data.header.HeaderSignature;

/**
 * Title row of a section.
 */
public class HeaderViewHolder extends BaseViewHolder {

	/**
	 * No initialiser here, because initWith sets this field from inside the base constructor.
	 */
	private TextView title;

	public HeaderViewHolder(Context context, ViewGroup parent) {
		super(context, LayoutInflater.from(context).inflate(R.layout.applet_header, parent, false));
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);
		title = (TextView) itemView.findViewById(R.id.applet_header_title);
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);
		// The fallback casts the signature to HeaderSignature. A header applet without HeaderData
		// must therefore carry that signature type, or a ClassCastException follows.
		if (applet.getData() instanceof HeaderData)
			title.setText(((HeaderData) applet.getData()).getTitle());
		else
			title.setText(((HeaderSignature) applet.getSignature()).getTitleResId());
	}
}
