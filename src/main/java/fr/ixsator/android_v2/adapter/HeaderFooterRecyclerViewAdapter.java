/*
 * Presents a wrapped RecyclerView adapter's rows at positions 0 to n-1 and, when a delegate is set
 * and showFooter(true) was called, one extra footer row at position n. Row creation, binding and
 * view types are forwarded to the wrapped adapter. The observer passes its change notices on with
 * the same positions, since nothing is placed before its rows. The footer view is created once per
 * holder by the delegate, and it is never bound.
 */
package fr.ixsator.android_v2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter and adds a footer row after its rows, built by a FooterDelegate and shown on
 * demand. The wrapped adapter's view types must not be FOOTER_VIEW_TYPE.
 */
public class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;

	public interface FooterDelegate {
		View onCreateFooterView(RecyclerView.Adapter ownerAdapter, ViewGroup parent);
	}

	private static class FooterViewHolder extends RecyclerView.ViewHolder {
		FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	private final RecyclerView.Adapter adapter;
	private FooterDelegate footerDelegate;
	private boolean footerShown;

	public HeaderFooterRecyclerViewAdapter(RecyclerView.Adapter adapter) {
		this.adapter = adapter;
		// The rows of the wrapped adapter keep their positions, the footer comes after them.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				// Moves are passed on as a full refresh rather than as a move notice.
				notifyDataSetChanged();
			}
		});
	}

	public RecyclerView.Adapter getAdapter() {
		return adapter;
	}

	public void setFooterDelegate(FooterDelegate footerDelegate) {
		this.footerDelegate = footerDelegate;
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides the footer (it needs a delegate to be shown).
	 */
	public void showFooter(boolean show) {
		// A repeated call with the current value does nothing, so the footer is never inserted or
		// removed twice.
		if (show == footerShown)
			return;
		footerShown = show;
		if (footerDelegate != null) {
			// The footer sits at the wrapped adapter's count, e.g. 5 rows put it at position 5.
			// Without a delegate only the flag changes, and a later setFooterDelegate shows it
			// through notifyDataSetChanged.
			if (show)
				notifyItemInserted(adapter.getItemCount());
			else
				notifyItemRemoved(adapter.getItemCount());
		}
	}

	private boolean hasFooter() {
		return footerShown && footerDelegate != null;
	}

	@Override
	public int getItemCount() {
		return adapter.getItemCount() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position at or past the wrapped count maps to the footer type; such a position
		// only exists when hasFooter() is true.
		return position < adapter.getItemCount() ? adapter.getItemViewType(position) : FOOTER_VIEW_TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == FOOTER_VIEW_TYPE)
			return new FooterViewHolder(footerDelegate.onCreateFooterView(this, parent));
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Footer holders are skipped because their content is fully built in onCreateViewHolder.
		if (!(holder instanceof FooterViewHolder))
			adapter.onBindViewHolder(holder, position);
	}
}
