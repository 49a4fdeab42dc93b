package com.wiyun.game.data;

/**
 * The features the service shows. showLeaderboard, showAchievement, showChallenge, showDiscussion
 * and showWhoIsPlaying map to the codes 1 to 5; code 6 is always enabled.
 */
public final class FeatureFlags {
	private boolean showLeaderboard;
	private boolean showAchievement;
	private boolean showChallenge;
	private boolean showDiscussion;
	private boolean showWhoIsPlaying;
	/**
	 * hintRegister and registerCancelable are only stored; they never affect getEnabledOptions.
	 */
	private boolean hintRegister;
	private boolean registerCancelable;

	public final void setShowLeaderboard(boolean showLeaderboard) {
		this.showLeaderboard = showLeaderboard;
	}
	/**
	 * @return the codes of the enabled options
	 */
	public final int[] getEnabledOptions() {
		// At most six codes are written, so eight slots never overflow; the result is then trimmed
		// to the written length.
		int[] r = new int[8];
		int i = 0;
		if (showLeaderboard) {r[i++] = 1;}
		if (showAchievement) {r[i++] = 2;}
		if (showChallenge) {r[i++] = 3;}
		if (showDiscussion) {r[i++] = 4;}
		if (showWhoIsPlaying) {r[i++] = 5;}
		r[i++] = 6;	// Option 6 is always enabled
		// Always true because i is at most 6. For example, showLeaderboard and showChallenge set give
		// {1, 3, 6}.
		if (i < r.length) {
			int[] t = new int[i];
			System.arraycopy(r, 0, t, 0, i);
			r = t;
		}
		return r;
	}
	public final void setShowAchievement(boolean showAchievement) {
		this.showAchievement = showAchievement;
	}
	public final void setShowChallenge(boolean showChallenge) {
		this.showChallenge = showChallenge;
	}
	public final void setShowDiscussion(boolean showDiscussion) {
		this.showDiscussion = showDiscussion;
	}
	public final void setShowWhoIsPlaying(boolean showWhoIsPlaying) {
		this.showWhoIsPlaying = showWhoIsPlaying;
	}
	public final boolean isHintRegister() {
		return hintRegister;
	}
	public final void setHintRegister(boolean hintRegister) {
		this.hintRegister = hintRegister;
	}
	public final boolean isRegisterCancelable() {
		return registerCancelable;
	}
	public final void setRegisterCancelable(boolean registerCancelable) {
		this.registerCancelable = registerCancelable;
	}

}
