/*
 * Lets the user choose a recharge method from a server-supplied list and pay either with a prepaid
 * card or by entering an amount for an Alipay or PayPal order. onPostCreate locks the form and
 * requests the methods; a type 81 response fills rechargeOptions, whose indices become the ids of
 * the method menu. Picking a method switches the visible panel through showPanel, and submitting
 * either sends an order at once or, for cards, waits for the confirmation dialog's result in
 * onDialogResult. Type 76–78 responses hand the returned URL to RechargeRedirect, while type 75
 * and 80 responses drive a status poll. selectedOptionIndex is shared by nearly every method and
 * must be set by a menu pick before any panel or face value logic runs.
 */
package com.wiyun.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.ui.ActivityCallback;
import com.wiyun.game.ui.DialogFactory;
import com.wiyun.game.data.RechargeOrder;
import com.wiyun.game.data.RechargeOption;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge UI
 * 
 */
public class Recharge extends Activity implements TextWatcher, View.OnClickListener,
		EventListener, ActivityCallback {

	private View cardPanel;

	private View alipayPanel;

	private View paypalPanel;

	private View hintPanel;

	private EditText cardNumberInput;

	private EditText cardPasswordInput;

	private EditText alipayAmountInput;

	private EditText paypalAmountInput;

	private TextView totalCoinsView;

	private TextView rechargeHintView;

	private TextView progressHintView;

	private Button methodButton;

	private Button faceValueButton;

	private Button submitButton;

	/**
	 * The progress panel
	 */
	View progressPanel;

	/**
	 * The main panel
	 */
	ViewGroup mainPanel;

	/**
	 * Yuan value of the chosen card, taken from a face value menu id; 0 means none is chosen, and
	 * submit refuses a card until it is set.
	 */
	private int selectedFaceValue;

	private String cardNumber;

	private String cardPassword;

	/**
	 * Filled only from type 81 responses; menu item ids from onCreateContextMenu are indices into
	 * this list, so its order must not change between building the menu and handling the pick.
	 */
	private List rechargeOptions;

	/**
	 * Starts at -1 and is set only by a method menu pick; showPanel, updateCoinHint,
	 * onDialogResult and the face value menu read the list at this index without checking it.
	 */
	private int selectedOptionIndex;

	/**
	 * Set from a type 75 response and passed to getRechargeStatus for the first status request.
	 */
	String payUrl;

	/**
	 * Uptime when status polling began; type 80 responses compare against it to stop polling after
	 * 60000 ms.
	 */
	private long requestStartTime;

	/**
	 * Both purchase values are read from the starting intent and passed unchanged to
	 * RechargeRedirect.
	 */
	private boolean fromPurchase;

	private Bundle purchaseExtra;

	/**
	 * Hides all four panels and then shows the given one, so exactly one panel is visible
	 * afterwards; the branches below look at that visibility to choose the submit label.
	 */
	private void showPanel(View panel) {
		alipayPanel.setVisibility(View.GONE);
		cardPanel.setVisibility(View.GONE);
		paypalPanel.setVisibility(View.GONE);
		hintPanel.setVisibility(View.GONE);

		panel.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);

		// Visibility is checked after the change, so the branch follows the panel that was passed
		// in; showing hintPanel matches no branch and leaves the label as it was.
		if (alipayPanel.getVisibility() == View.VISIBLE) {
			final RechargeOption option = (RechargeOption) rechargeOptions
					.get(selectedOptionIndex);
			// Alipay option types other than these two leave the previous label in place.
			if (option.getType().equals("alipay_wap")) {
				submitButton.setText(ResourceUtil
						.getStringId("wy_button_enter_alipay_wap"));
			} else if (option.getType().equals("alipay_ebank")) {
				submitButton.setText(ResourceUtil
						.getStringId("wy_button_enter_mobile_bank_wap"));
			}
		} else if (cardPanel.getVisibility() == View.VISIBLE) {
			submitButton.setText(ResourceUtil.getStringId("wy_button_recharge"));
			// The face value is reset whenever the card panel is shown, so a value chosen under
			// another card option does not carry over; this also reopens the submit check that
			// requires a face value.
			selectedFaceValue = 0;
			faceValueButton.setText(ResourceUtil
					.getStringId("wy_label_select_card_face_value"));
		} else if (paypalPanel.getVisibility() == View.VISIBLE) {
			submitButton.setText(ResourceUtil.getStringId("wy_button_enter_paypal_wap"));
		}

		updateCoinHint();
	}

	/**
	 * Recomputes the coin total for whichever panel is visible; with no panel visible it does
	 * nothing. For the amount panels the text is read and multiplied by the option's exchange
	 * rate, then truncated to int: for example, 12.5 at a rate of 10 gives 125.
	 */
	private void updateCoinHint() {
		if (alipayPanel.getVisibility() == View.VISIBLE) {
			final RechargeOption option = (RechargeOption) rechargeOptions
					.get(selectedOptionIndex);
			final float amount = ImageLoader.parseFloat(alipayAmountInput.getText()
					.toString().trim());

			// An amount of 0 or less hides the total, but the label text is still updated.
			totalCoinsView
					.setVisibility(amount <= 0.0f ? View.GONE : View.VISIBLE);
			totalCoinsView.setText(String.format(ResourceUtil
					.getString("wy_label_exchange_to_x"), (int) (amount * option.getExchangeRate())));

		} else if (paypalPanel.getVisibility() == View.VISIBLE) {
			final RechargeOption option = (RechargeOption) rechargeOptions
					.get(selectedOptionIndex);
			final float amount = ImageLoader.parseFloat(paypalAmountInput.getText()
					.toString().trim());

			totalCoinsView
					.setVisibility(amount <= 0.0f ? View.GONE : View.VISIBLE);
			totalCoinsView.setText(String.format(ResourceUtil
					.getString("wy_label_exchange_to_x"), (int) (amount * option.getExchangeRate())));

		} else if (cardPanel.getVisibility() == View.VISIBLE) {
			// For cards the total is the face value times the rate: for example, 50 yuan at a rate
			// of 10 gives 500. With no face value chosen yet, the total is hidden.
			if (selectedFaceValue > 0) {
				final RechargeOption option = (RechargeOption) rechargeOptions
						.get(selectedOptionIndex);

				totalCoinsView.setVisibility(View.VISIBLE);
				totalCoinsView.setText(String.format(ResourceUtil
						.getString("wy_label_exchange_to_x"), selectedFaceValue
						* option.getExchangeRate()));
			} else {
				totalCoinsView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dialog 1's OK sends the card recharge with the number, password and face value captured at submit.
	 */
	@Override
	public final void onDialogResult(int what) {
		// Only dialog id 1 is acted on; other ids are ignored.
		switch (what) {
		case 1:
			progressPanel.setVisibility(View.VISIBLE);
			progressHintView
					.setText(ResourceUtil.getStringId("wy_progress_may_be_long_when_recharging"));
			// The form stays locked while the card request is outstanding.
			ImageLoader.lock(mainPanel);

			final RechargeOption option = (RechargeOption) rechargeOptions
					.get(selectedOptionIndex);
			ApiClient
					.rechargeByCard(option.getId(), cardNumber, cardPassword, selectedFaceValue);
			break;
		}
	}

	@Override
	public final void onServerEvent(ApiResponse response) {
		switch (response.type) {
		case 81:
			if (response.failed) {
				runOnUiThread(new FormErrorTask(this, response));
			} else {
				// The list is cleared before refilling, so a repeated load replaces the entries
				// instead of duplicating them.
				rechargeOptions.clear();
				final List l = (List) response.data;
				rechargeOptions.addAll(l);
				runOnUiThread(new RechargeMethodsLoadedRunnable(this));
			}
			break;
		case 75:
			if (response.failed) {
				runOnUiThread(new FormErrorTask(this, response));
			} else {
				// Keeps the returned URL, asks for its status at once and starts the 60-second
				// polling window.
				payUrl = (String) response.data;
				ApiClient.getRechargeStatus(payUrl);
				requestStartTime = SystemClock.uptimeMillis();
			}
			break;
		case 76:
		case 77:
		case 78:
			if (response.failed) {
				runOnUiThread(new FormErrorTask(this, response));
			} else {
				// On success the returned URL opens in RechargeRedirect, and this activity
				// finishes, so the flow continues only in the redirect screen.
				final String redirectUrl = (String) response.data;
				final Intent intent = new Intent(this, RechargeRedirect.class);
				intent.putExtra("url", redirectUrl);
				intent.putExtra("from_purchase", fromPurchase);
				intent.putExtra("purchase_extra", purchaseExtra);
				startActivity(intent);
				finish();
			}
			break;
		case 80:
			if (response.failed) {
				runOnUiThread(new RechargeResultRunnable(this, "wy_toast_recharge_status_unknown", false));
			} else {
				final RechargeOrder status = (RechargeOrder) response.data;
				if (status.isFulfilled()) {
					runOnUiThread(new RechargeResultRunnable(this, "wy_toast_recharge_fulfilled", true));
				} else if (status.isFailed()) {
					runOnUiThread(new RechargeResultRunnable(this, "wy_toast_recharge_failed", false));
				} else {
					// A pending order is polled again after 5000 ms until 60000 ms have passed.
					// For example, a pending reply at 58 s schedules another poll near 63 s; if
					// that reply is still pending, 63 s is past the limit and the "still
					// processing" result is shown.
					if (SystemClock.uptimeMillis() - requestStartTime >= 60000) {
						runOnUiThread(new RechargeResultRunnable(this, "wy_toast_recharge_still_processing", false));
					} else {
						methodButton.postDelayed(new RechargeStatusPollRunnable(this), 5000);
					}
				}
			}
			break;
		}
	}

	/**
	 * Both amount inputs share this watcher, so the coin total follows every edit in either field.
	 */
	public void afterTextChanged(Editable s) {
		updateCoinHint();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onClick(View v) {
		final int id = v.getId();

		// Each payment kind is validated on its own visible panel; nothing is sent while
		// validation fails.
		if (id == ResourceUtil.getViewId("wy_b_submit")) {
			if (alipayPanel.getVisibility() == View.VISIBLE) {
				final float amount = ImageLoader.parseFloat(alipayAmountInput.getText()
						.toString().trim());
				// Amounts under 1 are refused (0.5, for example), which includes 0 and negative
				// values.
				if (amount < 1) {
					Toast.makeText(
							this,
							ResourceUtil
									.getStringId("wy_toast_please_input_recharge_amount"),
							Toast.LENGTH_SHORT).show();
				} else {
					final RechargeOption option = (RechargeOption) rechargeOptions
							.get(selectedOptionIndex);
					// Only the two known Alipay types send an order; any other Alipay type does
					// nothing on submit.
					if (option.getType().equals("alipay_wap")) {
						progressPanel.setVisibility(View.VISIBLE);
						progressHintView.setText(ResourceUtil
								.getStringId("wy_progress_loading"));
						ImageLoader.lock(mainPanel);

						ApiClient.createAlipayWapOrder(amount);
					} else if (option.getType().equals("alipay_ebank")) {
						progressPanel.setVisibility(View.VISIBLE);
						progressHintView.setText(ResourceUtil
								.getStringId("wy_progress_loading"));
						ImageLoader.lock(mainPanel);

						ApiClient.createAlipayEbankOrder(amount, option.getChannel());
					}
				}
			} else if (cardPanel.getVisibility() == View.VISIBLE) {
				// These are kept in fields because the request is sent later from onDialogResult,
				// after confirmation. The number is trimmed; the password is taken as typed,
				// spaces included.
				cardNumber = cardNumberInput.getText().toString().trim();
				cardPassword = cardPasswordInput.getText().toString();

				if (TextUtils.isEmpty(cardNumber)) {
					Toast.makeText(
							this,
							ResourceUtil
									.getStringId("wy_toast_please_input_card_number"),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(cardPassword)) {
					Toast.makeText(
							this,
							ResourceUtil
									.getStringId("wy_toast_please_input_card_password"),
							Toast.LENGTH_SHORT).show();
				} else if (selectedFaceValue == 0) {
					Toast
							.makeText(
									this,
									ResourceUtil
											.getStringId("wy_toast_please_select_card_face_value"),
									Toast.LENGTH_SHORT).show();
				} else {
					// Card recharges go through the face value confirmation dialog before anything
					// is sent. It is built afresh, so it names the face value chosen now.
					removeDialog(1);
					showDialog(1);
				}
			} else if (paypalPanel.getVisibility() == View.VISIBLE) {
				final float amount = ImageLoader.parseFloat(paypalAmountInput.getText()
						.toString().trim());
				if (amount < 1) {
					Toast.makeText(
							this,
							ResourceUtil
									.getStringId("wy_toast_please_input_recharge_amount"),
							Toast.LENGTH_SHORT).show();
				} else {
					progressPanel.setVisibility(View.VISIBLE);
					progressHintView.setText(ResourceUtil
							.getStringId("wy_progress_loading"));
					ImageLoader.lock(mainPanel);

					ApiClient.createPaypalOrder(amount);
				}
			}
		} else if (id == ResourceUtil.getViewId("wy_b_recharge_method")
				|| id == ResourceUtil.getViewId("wy_b_select_face_value")
				|| id == ResourceUtil.getViewId("wy_b_select_bank")) {
			// These buttons act through context menus built in onCreateContextMenu, so a tap opens
			// the menu instead of a long press.
			openContextMenu(v);
		} else if (id == ResourceUtil.getViewId("wy_b_close")) {
			finish();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// item ids above 10000 carry a card face value, the others a recharge option index
		if (id > 10000) {
			// For example, item 10050 gives a face value of 50.
			selectedFaceValue = id - 10000;
			faceValueButton.setText(String.format(ResourceUtil
					.getString("wy_label_x_yuan"), selectedFaceValue));

			// selectedFaceValue is always at least 1 here, so this test amounts to "no method
			// chosen yet"; without it, the lookup below would read index -1.
			if (selectedOptionIndex == -1 && selectedFaceValue != 0) {
				totalCoinsView.setVisibility(View.GONE);
			} else {
				final RechargeOption option = (RechargeOption) rechargeOptions
						.get(selectedOptionIndex);
				totalCoinsView.setVisibility(View.VISIBLE);
				totalCoinsView.setText(String.format(ResourceUtil
						.getString("wy_label_exchange_to_x"), selectedFaceValue
						* option.getExchangeRate()));
			}
		} else {
			// A method menu id is the option's index in rechargeOptions. Type szf shows the card
			// panel, any alipay type shows the Alipay panel and paypal_emc shows the PayPal panel;
			// any other type only updates the hint text.
			selectedOptionIndex = id;
			final RechargeOption option = (RechargeOption) rechargeOptions
					.get(selectedOptionIndex);

			rechargeHintView.setText(option.getName());

			if (option.getType().equals("szf")) {
				showPanel(cardPanel);
			} else if (option.getType().startsWith("alipay")) {
				showPanel(alipayPanel);
			} else if (option.getType().equals("paypal_emc")) {
				showPanel(paypalPanel);
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// Orientation depends on whether the recharge was opened from a purchase.
		fromPurchase = intent.getBooleanExtra("from_purchase", false);
		purchaseExtra = intent.getParcelableExtra("purchase_extra");
		setRequestedOrientation(fromPurchase ? AppContext.purchaseOrientation
				: AppContext.orientation);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("wy_activity_recharge"));

		// The list must exist before the listener is registered, because onServerEvent writes into
		// it.
		rechargeOptions = new ArrayList();
		selectedOptionIndex = -1;

		// Paired with the removal in onDestroy.
		EventBus.getInstance().addEventListener(this);

		progressPanel = findViewById(ResourceUtil.getViewId("wy_ll_progress_panel"));
		mainPanel = (ViewGroup) findViewById(ResourceUtil.getViewId("wy_ll_main_panel"));

		cardPanel = findViewById(ResourceUtil.getViewId("wy_ll_card_panel"));
		alipayPanel = findViewById(ResourceUtil.getViewId("wy_ll_alipay_panel"));
		paypalPanel = findViewById(ResourceUtil.getViewId("wy_ll_paypal_panel"));
		hintPanel = findViewById(ResourceUtil.getViewId("wy_ll_hint_panel"));

		totalCoinsView = (TextView) findViewById(ResourceUtil
				.getViewId("wy_tv_total_coins"));
		rechargeHintView = (TextView) findViewById(ResourceUtil
				.getViewId("wy_tv_recharge_hint"));
		progressHintView = (TextView) findViewById(ResourceUtil
				.getViewId("wy_tv_progress_hint"));

		cardNumberInput = (EditText) findViewById(ResourceUtil
				.getViewId("wy_et_card_number"));
		cardPasswordInput = (EditText) findViewById(ResourceUtil
				.getViewId("wy_et_password"));

		alipayAmountInput = (EditText) findViewById(ResourceUtil
				.getViewId("wy_et_alipay_recharge_value"));
		paypalAmountInput = (EditText) findViewById(ResourceUtil
				.getViewId("wy_et_paypal_recharge_value"));

		faceValueButton = (Button) findViewById(ResourceUtil
				.getViewId("wy_b_select_face_value"));
		methodButton = (Button) findViewById(ResourceUtil
				.getViewId("wy_b_recharge_method"));

		submitButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_submit"));
		((Button) findViewById(ResourceUtil.getViewId("wy_b_submit")))
				.setOnClickListener(this);
		methodButton.setOnCreateContextMenuListener(this);
		methodButton.setOnClickListener(this);
		faceValueButton.setOnCreateContextMenuListener(this);
		faceValueButton.setOnClickListener(this);
		// Only the amount fields are watched; card fields do not affect the total.
		alipayAmountInput.addTextChangedListener(this);
		paypalAmountInput.addTextChangedListener(this);
		((Button) findViewById(ResourceUtil.getViewId("wy_b_close")))
				.setOnClickListener(this);
	}

	/**
	 * Builds one of two menus. For the method button, options are added in three groups: card
	 * (szf), then alipay*, then paypal*; each group is skipped when AppContext disables it, and
	 * every item id is the option's list index. For the face value button, every id is 10000 plus
	 * the yuan value.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v == methodButton) {
			if (!AppContext.isCardRechargeDisabled()) {
				final int count = rechargeOptions.size();
				for (int i = 0; i < count; ++i) {
					final RechargeOption option = (RechargeOption) rechargeOptions.get(i);
					if (option.getType().equals("szf")) {
						menu.add(0, i, 0, option.getName());
					}
				}
			}

			if (!AppContext.isAlipayDisabled()) {
				final int count = rechargeOptions.size();
				for (int i = 0; i < count; ++i) {
					final RechargeOption option = (RechargeOption) rechargeOptions.get(i);
					if (option.getType().startsWith("alipay")) {
						menu.add(0, i, 0, option.getName());
					}
				}
			}

			if (!AppContext.isPaypalDisabled()) {
				final int count = rechargeOptions.size();
				for (int i = 0; i < count; ++i) {
					final RechargeOption option = (RechargeOption) rechargeOptions.get(i);
					if (option.getType().startsWith("paypal")) {
						menu.add(0, i, 0, option.getName());
					}
				}
			}
		} else if (v == faceValueButton) {
			// Needs a method to be chosen first, because the channel decides the values: 10 is
			// offered only for SZX, 20 to 100 always, and 300 and 500 for every channel except
			// TELECOM.
			final RechargeOption option = (RechargeOption) rechargeOptions
					.get(selectedOptionIndex);
			if (option.getChannel().equals("SZX")) {
				menu.add(0, 10010, 0, String.format(ResourceUtil
						.getString("wy_label_x_yuan"), 10));
			}
			menu.add(0, 10020, 0, String
					.format(ResourceUtil.getString("wy_label_x_yuan"), 20));
			menu.add(0, 10030, 0, String
					.format(ResourceUtil.getString("wy_label_x_yuan"), 30));
			menu.add(0, 10050, 0, String
					.format(ResourceUtil.getString("wy_label_x_yuan"), 50));
			menu.add(0, 10100, 0, String.format(ResourceUtil
					.getString("wy_label_x_yuan"), 100));
			if (!option.getChannel().equals("TELECOM")) {
				menu.add(0, 10300, 0, String.format(ResourceUtil
						.getString("wy_label_x_yuan"), 300));
				menu.add(0, 10500, 0, String.format(ResourceUtil
						.getString("wy_label_x_yuan"), 500));
			}
		}
	}

	/**
	 * Dialog 1 puts selectedFaceValue into its text when it is created, which is why submit
	 * removes it before showing it again. The activity is passed as the callback that receives the
	 * result.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case 1:
			d = DialogFactory.createConfirmDialog(this, id, ResourceUtil.getString("wy_label_confirm_face_value"), String
					.format(ResourceUtil.getString("wy_label_confirm_face_value_is_x"),
							selectedFaceValue), ResourceUtil.getStringId("wy_button_ok"), ResourceUtil
					.getStringId("wy_button_cancel"), this);
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}

	@Override
	protected void onDestroy() {
		// Without this, the bus would keep delivering events to a destroyed activity.
		EventBus.getInstance().removeEventListener(this);

		super.onDestroy();
	}

	private boolean backKeyPressed;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed and only recorded; repeated key-down events go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backKeyPressed = true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Finishes only when the press was seen here, so a release whose press went elsewhere is
		// passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
			backKeyPressed = false;
			finish();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Blocks the form until the recharge methods arrive; the response is handled in
		// onServerEvent.
		progressPanel.setVisibility(View.VISIBLE);
		progressHintView.setText(ResourceUtil.getStringId("wy_progress_loading"));
		ImageLoader.lock(mainPanel);

		ApiClient.getRechargeMethods();
	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
