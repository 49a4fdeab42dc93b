package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wiyun.game.data.ChallengeParticipant;

/**
 * ChallengeDetail's broadcasts: a downloaded image redraws the rows; the downloaded challenge blob
 * (DownloadBlob) goes with the challenge to the game when the player takes part in it.
 */
class ChallengeDetailReceiver extends BroadcastReceiver {
	private final ChallengeDetail activity;

	ChallengeDetailReceiver(ChallengeDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadBlob.ACTION_BLOB_DOWNLOADED.equals(intent.getAction())) {
			final ChallengeParticipant p = activity.findMyEntry();
			if (p != null) {
				AppContext.launchChallenge(activity.challengeData.getDefinition().getDefinitionId(), p,
						activity.challengeData.getDetail(), intent.getByteArrayExtra("blob"));
			}
		} else {
			ChallengeDetail.notifyAdapterChanged(activity);
		}
	}
}
