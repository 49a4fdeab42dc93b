/*
 * Turns the activity's loaded challenge into list rows. The row count and each view are rebuilt
 * from ChallengeDetail's challengeData, appInfo and findMyEntry, and the row type comes from
 * ChallengeDetail.getRowType. Taps on avatars and action buttons go back to the activity, which is
 * their click listener. So the activity must set challengeData and appInfo before it asks for a
 * redraw.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.data.Bid;
import com.wiyun.game.data.ChallengeParticipant;

/**
 * ChallengeDetail's rows (ChallengeDetail.getRowType): the challenge's name and the receivers
 * label (type 2), the sender with the message and the actions the player may take (type 1), the
 * score and bid (type 4), then one row per participant with the result (type 3). No rows until
 * the challenge has arrived; only participant rows can be tapped.
 */
class ChallengeDetailAdapter extends RowsAdapter {
	private final ChallengeDetail activity;

	ChallengeDetailAdapter(ChallengeDetail activity) {
		this.activity = activity;
	}

	@Override
	int getRowCount() {
		// Four fixed rows come before the participants, so three entries give 7 rows. A null
		// challenge gives 0 rows, which keeps getView from reading challengeData before it
		// arrives.
		return activity.challengeData == null ? 0 : 4 + activity.challengeData.getEntries().size();
	}

	@Override
	public Object getItem(int position) {
		return activity.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType hands back getRowType's codes unchanged, and codes up to 4 fit below
		// this count. Android's recycler then keeps each row kind apart.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		return ChallengeDetail.getRowType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return ChallengeDetail.getRowType(position) == 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Bid bid = activity.challengeData.getDetail();
		switch (ChallengeDetail.getRowType(position)) {
		case 2:
		case 4: {
			// Rows of type 2 and 4 share a plain text view. Position 2 gets the formatted score
			// and bid, and any other position gets the string that getItem returns for it.
			final TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
			final int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
			v.setPadding(pad, pad, pad, pad);
			v.setText(position == 2 ? String.format(ResourceUtil.getString("wy_label_score_is_x_bet_is_y"),
					AppContext.formatScore(bid.getScore()), bid.getBidPoint()) : (String) getItem(position));
			return v;
		}
		case 1: {
			final View v = convertView != null && convertView.findViewById(ResIds.acceptButton) != null ? convertView
					: LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("wy_list_item_challenge_summary"), null);
			final ImageView avatar = (ImageView) v.findViewById(ResIds.avatar);
			avatar.setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false, "p_", bid.getAvatar(), bid.getGender()));
			avatar.setOnClickListener(activity);
			((TextView) v.findViewById(ResIds.titleText)).setText(String.format(
					ResourceUtil.getString("wy_label_challenge_from_x"), bid.getUsername()));
			((TextView) v.findViewById(ResIds.descriptionText)).setText(bid.getMessage());

			final ChallengeParticipant mine = activity.findMyEntry();
			// Accept shows only while the player's own entry has status -2. Cancel shows only when
			// the signed-in user sent the challenge, and the store button shows only once appInfo
			// has loaded.
			show(v, ResIds.acceptButton, mine != null && mine.getStatus() == -2);
			show(v, ResIds.withdrawButton, mine != null && ChallengeDetail.hasPendingEntry(activity));
			show(v, ResIds.cancelButton, AppContext.getUserId().equals(bid.getUserId()));
			show(v, ResIds.storeButton, activity.appInfo != null);
			return v;
		}
		default: {
			final ChallengeParticipant p = (ChallengeParticipant) getItem(position);
			final View v = convertView != null && convertView.findViewById(ResIds.resultIcon) != null ? convertView
					: LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("wy_list_item_history_challenge"), null);
			((ImageView) v.findViewById(ResIds.avatar)).setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false,
					"p_", p.getAvatarUrl(), p.isFemale()));
			((TextView) v.findViewById(ResIds.titleText)).setText(p.getUsername());
			((TextView) v.findViewById(ResIds.pointsText)).setText(p.getStatus() == 1 ? AppContext.formatScore(p.getScore()) : "");
			final int icon;
			// A status of -2 overrides the result and falls to the default case, as an unknown
			// result does. In both cases the icon is set to 0 instead of a drawable.
			switch (p.getStatus() == -2 ? -2 : p.getResult()) {
			case 1:
				icon = DrawableIds.resultWin;
				break;
			case -1:
				icon = DrawableIds.resultLose;
				break;
			case 0:
				icon = DrawableIds.resultDraw;
				break;
			case 2:
				icon = DrawableIds.resultVoid;
				break;
			default:
				icon = 0;
				break;
			}
			((ImageView) v.findViewById(ResIds.resultIcon)).setImageResource(icon);
			return v;
		}
		}
	}

	/**
	 * Hidden buttons get the listener too, so a reused row that shows one later already answers
	 * taps.
	 */
	private void show(View row, int id, boolean visible) {
		final View b = row.findViewById(id);
		b.setVisibility(visible ? View.VISIBLE : View.GONE);
		b.setOnClickListener(activity);
	}
}
