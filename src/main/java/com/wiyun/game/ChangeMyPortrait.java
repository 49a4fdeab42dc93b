/*
 * Shows three fixed menu rows (camera, gallery, default icon) through BaseListActivity's template
 * hooks, and turns a tap into a portrait change. The camera row writes a capture to a new file on
 * external storage (request 2) and then sends that file to a crop intent (request 1). The gallery
 * row goes straight to a crop intent (request 1), and the default row asks the server to reset the
 * portrait. The cropped bitmap from the request 1 result extras is converted to bytes and
 * uploaded. Either of two server response types shows an error, or refetches the user info and
 * shows a saved message.
 */
package com.wiyun.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

import java.io.File;

/**
 * Users come to this activity to change their own portrait.
 */
public class ChangeMyPortrait extends BaseListActivity implements MenuListCallback {

    /**
     * File the camera writes into. It is set when the camera item is clicked, kept in the saved
     * state while the camera app is open, and deleted and cleared once the crop result (request 1)
     * arrives.
     */
    private Uri cameraImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the uri covers the activity being recreated while the camera app is open;
            // without it, request 2 would build its crop intent from a null uri.
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null uri is stored as null and restored as null, so no camera flow in progress
        // survives a restart as no flow.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_change_my_portrait");
    }

    @Override
    protected final boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected final boolean isLoginRequired() {
        return false;
    }

    @Override
    protected final int getViewTypeCount() {
        return 2;
    }

    // the three fixed rows below
    @Override
    protected final int getCount() {
        return 3;
    }

    // tags: 21 camera, 22 gallery, 23 default icon
    @Override
    protected final int getItemViewType(int position) {
        // Fixed rows: any position past 2 maps to -1, which getView rejects.
        switch (position) {
        case 0:
            return 21;

        case 1:
            return 22;

        case 2:
            return 23;

        default:
            return -1;
        }
    }

    @Override
    protected final View getView(int tag, int position, View convertView) {
        String label;

        switch (tag) {
        case 21:
        case 22:
        case 23:
            // The label is chosen by position, not tag. This only matches because
            // getItemViewType maps positions 0, 1, 2 to tags 21, 22, 23 in the same order.
            switch (position) {
            case 0:
                label = ResourceUtil.getString("wy_item_take_from_camera");
                break;

            case 1:
                label = ResourceUtil.getString("wy_item_choose_a_picture");
                break;

            case 2:
                label = ResourceUtil.getString("wy_item_use_default_icon");
                break;

            default:
                label = null;
                break;
            }
            break;

        default:
            // Any tag outside 21 to 23, including the -1 from getItemViewType, throws here.
            throw new IllegalArgumentException("unknown tag");

        }

        View v = convertView;
        // A recycled view is reused as is; a new one is inflated with no parent only when there is
        // none to reuse.
        if (convertView == null) {
            v = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_menu_style1"), null);
        }

        // The cast requires the inflated layout's root to be a TextView.
        TextView tv = (TextView) v;
        tv.setText(label);

        // Drawables are set on every call because a recycled view may still carry another row's
        // icons; the default row passes null on the right to clear a leftover arrow.
        switch (tag) {
        case 21:
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableIds.iconCamera), null, getResources()
                    .getDrawable(DrawableIds.iconArrow), null);
            break;

        case 22:
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableIds.iconGallery), null, getResources()
                    .getDrawable(DrawableIds.iconArrow), null);
            break;

        case 23:
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableIds.iconDefaultPortrait), null, null, null);
            break;
        }

        return v;
    }

    @Override
    protected final boolean isSelectable() {
        return false;
    }

    @Override
    protected final void onPostLoad() {
    }

    @Override
    protected final int getDefaultSelection() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // cropped picture, from the camera or the gallery
        case 1:
            // A cancelled crop skips the upload, but the camera file cleanup below still runs.
            if (resultCode == RESULT_OK) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    final Bitmap photo = extras.getParcelable("data");

                    final byte[] portraitBytes = ImageLoader.bitmapToBytes(photo);

                    // When bitmapToBytes yields null, nothing is uploaded and no loading indicator
                    // is shown.
                    if (portraitBytes != null) {
                        ImageLoader.showLoading(container);
                        ApiClient.uploadPortrait(portraitBytes);
                    }
                }
            }

            // This runs whatever the result, so the camera file is removed after success or
            // cancel; on the gallery path the uri is null and this step is skipped.
            if (cameraImageUri != null) {
                final File file = new File(cameraImageUri.getPath());
                if (file.exists()) file.delete();
                cameraImageUri = null;
            }
            break;

        // picture taken by the camera, cropped next
        case 2:
            // If the capture was cancelled, no crop is started.
            if (resultCode == RESULT_OK) {
                final Intent intent = ImageLoader.createCropIntent(cameraImageUri);
                // Using request code 1 routes the crop result to the branch above, which uploads
                // the bitmap and deletes the camera file.
                AppContext.navigator.startActivityForResult(this, intent, 1);
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks dispatch on the same tag that getView draws, so each row triggers the action
        // shown on it.
        switch (getItemViewType(position)) {
        case 21:
            try {
                // The file is named pic_<current millis>.jpg. The uri is stored before the camera
                // starts so that it is available when request 2 returns.
                cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic_" + String
                        .valueOf(System.currentTimeMillis()) + ".jpg"));
                final Intent intent = ImageLoader.createCaptureIntent(cameraImageUri);
                AppContext.navigator.startActivityForResult(this, intent, 2);
            } catch (final ActivityNotFoundException ex) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_no_camera"), Toast.LENGTH_SHORT).show();
            }
            break;

        case 23:
            ImageLoader.showLoading(container);
            ApiClient.resetPortrait();
            break;

        case 22:
            try {
                // The crop intent is built with no source uri, and its result also comes back as
                // request 1.
                final Intent intent = ImageLoader.createCropIntent((Uri) null);
                AppContext.navigator.startActivityForResult(this, intent, 1);
            } catch (final ActivityNotFoundException ex) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_no_image_gallery"), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    public final void onServerEvent(ApiResponse r) {
        switch (r.type) {
        case 19:
            if (r.failed) {
                runOnUiThread(new ShowErrorRunnable(this, r));
            } else {
                // On success the user's info is requested again from the server before the saved
                // message is shown.
                ApiClient.fetchUserInfo(AppContext.getUserId());
                runOnUiThread(new ShowSettingsSavedRunnable(this));
            }
            break;

        case 20:
            if (r.failed) runOnUiThread(new ShowErrorRunnable(this, r));
            else {
                ApiClient.fetchUserInfo(AppContext.getUserId());
                runOnUiThread(new ShowSettingsSavedRunnable(this));
            }
            break;
        }
    }
}
