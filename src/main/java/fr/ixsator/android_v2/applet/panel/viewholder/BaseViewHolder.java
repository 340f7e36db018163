package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * Row of an applets panel. initWith is called from this constructor, before the fields of the
 * subclasses are initialised: subclasses look their views up there and give no initial value to
 * the fields they set in it.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	protected Context context;

	public BaseViewHolder(Context context, View itemView) {
		super(itemView);
		initWith(context);
	}

	protected void initWith(Context context) {
		this.context = context;
	}

	/**
	 * Shows the applet's data and state.
	 */
	public void update(IApplet applet) {
	}
}
