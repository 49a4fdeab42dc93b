/*
 * Lets the user enter a bet within limits passed as intent extras and hands it back to the caller.
 * onCreate reads min, max and init and shows them with the user's point balance. onClick checks
 * the typed amount and finishes with RESULT_OK and a value extra, or with value 0 for clear.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * To let the user pick a bid.
 * 
 */
public class BidPicker extends Activity implements View.OnClickListener {
	private int minBid;
	/**
	 * Zero means no upper limit, both in the info text and in onClick.
	 */
	private int maxBid;
	private int initBid;
	private TextView infoView;
	private EditText bidInput;

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == ResIds.btn_bid) {
			final int bid = ImageLoader.parseBid(bidInput.getText().toString()
					.trim());
			// Checks run in order: below minBid, above maxBid when set, then above the user's
			// points. With min 10, max 0 and 50 points, 5 and 60 are refused and 30 is returned.
			if (bid < minBid) {
				Toast.makeText(
						this,
						ResourceUtil
								.getStringId("wy_toast_bid_is_less_than_min"),
						Toast.LENGTH_SHORT).show();
			} else if (maxBid > 0 && bid > maxBid) {
				Toast.makeText(
						this,
						ResourceUtil
								.getStringId("wy_toast_bid_is_larger_than_max"),
						Toast.LENGTH_SHORT).show();
			} else if (bid > AppContext.getCurrentUser()
					.getPoints()) {
				Toast.makeText(
						this,
						ResourceUtil
								.getStringId("wy_toast_bid_is_larger_than_your_points"),
						Toast.LENGTH_SHORT).show();
			} else {
				final Intent ret = new Intent();
				ret.putExtra("value", bid);
				setResult(RESULT_OK, ret);
				this.finish();
			}
		} else if (id == ResIds.btn_clear) {
			// Clear returns 0 with RESULT_OK and skips every check.
			final Intent ret = new Intent();
			ret.putExtra("value", 0);
			setResult(RESULT_OK, ret);
			this.finish();
		} else if (id == ResIds.left_button) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(ResourceUtil.getLayoutId("wy_activity_bid_picker"));

		Intent intent = getIntent();
		minBid = intent.getIntExtra("min", 0);
		maxBid = intent.getIntExtra("max", 0);
		initBid = intent.getIntExtra("init", 0);
		// A missing or zero init starts the input at minBid.
		if (initBid == 0) {
			initBid = minBid;
		}

		infoView = (TextView) findViewById(ResIds.title);
		bidInput = (EditText) findViewById(ResIds.bid_input);

		infoView.setText(String.format(
				ResourceUtil.getString("wy_label_about_make_a_bet"),
				String.valueOf(minBid), maxBid == 0 ? ResourceUtil
						.getString("wy_label_unlimited") : String
						.valueOf(maxBid), Integer.valueOf(AppContext.getCurrentUser()
						.getPoints())));

		bidInput.setText(String.valueOf(initBid));
		((Button) findViewById(ResIds.btn_bid)).setOnClickListener(this);
		((Button) findViewById(ResIds.btn_clear)).setOnClickListener(this);
		((Button) findViewById(ResIds.left_button))
				.setOnClickListener(this);
	}
}
