/*
 * Keeps a Playlist, which may be null and then shows as zero rows, and binds each row's title,
 * description and current-track indicator from it. Row taps and context menus go to the two
 * listeners with the row's adapter position.
 */
package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist one row per track, from the row layout of the player screen, and marks the
 * current track. A tap plays a row; a long press opens its context menu.
 */
class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {
	interface ItemClickListener {
		void onItemClick(int position);
	}

	interface ContextMenuListener {
		void onCreateContextMenu(ContextMenu menu, int position);
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		final TextView title;
		final TextView description;
		final View indicator;

		ViewHolder(final View itemView) {

			super(itemView);
			title = (TextView) itemView.findViewById(R.id.row_title);
			description = (TextView) itemView.findViewById(R.id.row_description);
			indicator = itemView.findViewById(R.id.row_indicator);
			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);

		}
		@Override
		public void onClick(final View v) {

			// The adapter position is passed unchanged. It is NO_POSITION (-1) when the row has
			// been removed but the layout is not yet redone.
			itemClickListener.onItemClick(getAdapterPosition());

		}
		@Override
		public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

			contextMenuListener.onCreateContextMenu(menu, getAdapterPosition());

		}
	}

	private final LayoutInflater inflater;
	private final ItemClickListener itemClickListener;
	private final ContextMenuListener contextMenuListener;
	private final int rowLayoutId;
	/**
	 * May be null. onBindViewHolder still reads it without a check, because getItemCount returns 0
	 * then, so no row is bound.
	 */
	private Playlist playlist;

	AudioListAdapter(final Context context, final ItemClickListener itemClickListener, final ContextMenuListener contextMenuListener, final Playlist playlist, final int rowLayoutId) {

		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = itemClickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;

	}
	void setPlaylist(final Playlist playlist) {

		this.playlist = playlist;
		// Rebinds every row, so the current-track indicator follows the new playlist.
		notifyDataSetChanged();

	}
	/** The track at position, null when there is none. */
	AudioItem getItem(final int position) {

		return playlist != null ? playlist.getItem(position) : null;

	}
	@Override
	public int getItemCount() {

		return playlist != null ? playlist.size() : 0;

	}
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		// The parent supplies the layout params, and attachToRoot is false because RecyclerView
		// attaches the row itself.
		return new ViewHolder(inflater.inflate(rowLayoutId, parent, false));

	}
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		AudioItem item = playlist.getItem(position);
		holder.title.setText(item.title);
		holder.description.setText(item.description);
		// INVISIBLE rather than GONE, so the indicator keeps its space and rows keep the same
		// alignment whether or not they are current.
		holder.indicator.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);

	}
}
