/*
 * Fills three edit boxes from the current user and lets the user choose a new avatar. A menu
 * requests a permission, then takes a photo or picks an image; the result goes to a cropper, and
 * the cropped bitmap is kept until save. Save shows progress and passes the texts to the
 * presenter, plus the avatar's upload data at three sizes if one was cropped. The presenter is
 * created in onCreate, attached at the end of onCreateView, detached in onDestroyView and cleaned
 * up in onDestroy.
 */
package com.belrazo.mepsdk.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.ImageSaver;
import com.belrazo.binder.ui.util.PhotoHelper;
import com.belrazo.binder.ui.util.UriPathUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

/**
 * The signed-in user's own profile page: first and last name, title and avatar (a photo taken or
 * picked, then cropped), saved to the server through EditProfilePresenterImpl.
 */
public class EditProfileFragment extends MvpFragment implements EditProfileView {

    /**
     * Public so a host can start or find the fragment by this tag, as ProfileDetailsActivity does
     * when opening it.
     */
    public static final String TAG = "EditProfileFragment";

    /**
     * Request codes that onActivityResult tells apart; the crop result comes back under
     * Crop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_TAKE = 3;

    private EditProfilePresenter presenter;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText titleEdit;
    private View saveButton;
    private ImageView avatarView;
    /** The cropped avatar, until saved; null keeps the avatar. */
    private Bitmap avatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EditProfilePresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_edit_profile, container, false);
        getActivity().setTitle(R.string.Edit_Profile);
        firstNameEdit = mRootView.findViewById(R.id.et_first_name);
        lastNameEdit = mRootView.findViewById(R.id.et_last_name);
        titleEdit = mRootView.findViewById(R.id.et_title);
        // The boxes are filled before the watcher is added below, so this prefill does not run it,
        // and the save button starts in whatever state the layout gives it.
        OrgUser me = ProfileInteractorImpl.getInstance().getCurrentUser();
        firstNameEdit.setText(me.getFirstName());
        lastNameEdit.setText(me.getLastName());
        titleEdit.setText(me.getTitle());

        saveButton = mRootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // As on the onboarding profile page: both names must hold more than blanks.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace is trimmed before the check: first name "Ann" with last name "  "
                // disables save, and the title plays no part.
                saveButton.setEnabled(!TextUtils.isEmpty(firstNameEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(lastNameEdit.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        firstNameEdit.addTextChangedListener(watcher);
        lastNameEdit.addTextChangedListener(watcher);

        avatarView = mRootView.findViewById(R.id.iv_edit_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarMenu(v);
            }
        });
        // Attached last, once every view the presenter's callbacks reach has been set up.
        presenter.onViewCreate(this);
        return mRootView;
    }

    private void showAvatarMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.take_photo) {
                mPermissionHelper.requestPermission(getActivity(), 20170,
                        permission -> PhotoHelper.takePhoto(EditProfileFragment.this, REQUEST_TAKE));
            } else if (item.getItemId() == R.id.choose_picture) {
                mPermissionHelper.requestPermission(getActivity(), 20151,
                        permission -> UriPathUtils.pickImage(EditProfileFragment.this, REQUEST_PICK));
            }
            return false;
        });
        menu.inflate(R.menu.menu_custom_profile);
        menu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of all three requests end here, leaving the current avatar
        // as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE) {
            // The taken photo is looked for under this fixed name in the camera directory; if no
            // file is there, nothing is cropped.
            File photo = new File(AppEnvironment.getCameraDirectory(), "taken_picture.jpg");
            if (photo.exists()) {
                PhotoHelper.cropImageFile(getActivity(), this, photo.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_PICK) {
            String path = FileUriUtils.getPath(getActivity(), data.getData());
            // The extension check is case-sensitive and applies to the resolved path:
            // "/sdcard/a.png" goes on to the crop, while "/sdcard/a.gif" or an unresolved path is
            // dropped without notice.
            if (path != null && (path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("png"))) {
                PhotoHelper.cropImageUri(getActivity(), this, data.getData());
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            try {
                // The cropped image is decoded into a bitmap held in memory until save; a read
                // failure only logs, so any earlier cropped avatar stays.
                avatar = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Crop.getOutput(data));
                avatarView.setImageBitmap(avatar);
            } catch (IOException e) {
                Log.e(TAG, "onActivityResult: cannot read the cropped photo: {}", e.toString());
            }
        }
    }

    private void save() {
        super.showProgress();
        String upload1x = null;
        String upload2x = null;
        String upload4x = null;
        // Without a cropped avatar all three values stay null, which makes the presenter skip the
        // picture upload.
        if (avatar != null) {
            upload1x = ImageSaver.toUploadData1x(avatar);
            upload2x = ImageSaver.toUploadData2x(avatar);
            upload4x = ImageSaver.toUploadData4x(avatar);
        }
        // No phone number: the user's stays as it is.
        presenter.updateProfile(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(),
                titleEdit.getText().toString(), null, null, upload1x, upload2x, upload4x);
    }

    @Override
    public void onProfileSaved() {
        // Progress is hidden and the host activity closed; a fragment already detached from its
        // activity only hides progress.
        super.hideProgress();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onUserUpdated(OrgUser user) {
    }

    @Override
    public void onDestroyView() {
        // Detached before the view is torn down, so server callbacks that arrive later find no
        // view and are dropped.
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }
}
