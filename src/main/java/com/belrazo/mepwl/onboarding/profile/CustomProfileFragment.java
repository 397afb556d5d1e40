/*
 * Runs the onboarding profile step: the user enters a first and last name, an optional title and,
 * optionally, a custom avatar taken by camera or picked from the gallery and then cropped.
 * Continue sends the fields and the avatar, encoded at three sizes, through EditProfilePresenter.
 * onProfileSaved then sends organization members to CollaboratingFragment; everyone else gets the
 * main window, and the onboarding activity finishes. Name and title are prefilled from the
 * activity-scoped OnBoardingViewModel. The presenter is created in onCreate, bound in
 * onViewCreated, unbound in onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.BitmapRecycler;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.ImageSaver;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PhotoHelper;
import com.belrazo.binder.ui.util.UriPathUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.helper.SnackbarUtils;
import com.belrazo.mepsdk.profile.edit.EditProfilePresenter;
import com.belrazo.mepsdk.profile.edit.EditProfilePresenterImpl;
import com.belrazo.mepsdk.profile.edit.EditProfileView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.mepwl.onboarding.collaborating.CollaboratingFragment;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

public class CustomProfileFragment extends MvpFragment implements ProfileAvatarAdapter.AvatarSelectionListener, EditProfileView, View.OnClickListener {

    private TextView welcomeText;
    private AvatarContainer avatarContainer;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText titleEdit;
    private Button continueButton;
    private TextWatcher textWatcher;

    private EditProfilePresenter presenter;
    private OnBoardingViewModel viewModel;

    /**
     * Rotation to apply to the cropped avatar. The camera branch of onActivityResult sets it from
     * EXIF before cropping, and on Android N and later the crop branch overwrites it. It is reset
     * to 0 when the avatar is clicked, so a gallery pick does not inherit an earlier camera
     * rotation.
     */
    private int rotation = 0;

    @Override
    public void onAvatarClick(int position, View view) {
        // Only the first avatar opens the photo menu; clicks on any other position are ignored.
        if (position == 0) {
            rotation = 0;
            showAvatarMenu(view);
        }
    }

    @Override
    public void onAvatarSelected(int position) {
        //do nothing
    }

    /**
     * Both names must hold something besides whitespace; the title is never checked. For example,
     * first "Ann" with last "  " gives false, which keeps Continue disabled.
     */
    private boolean isInputValid() {
        String firstName = firstNameEdit.getText().toString();
        firstName = firstName == null ? "" : firstName;

        String lastName = lastNameEdit.getText().toString();
        lastName = lastName == null ? "" : lastName;
        return !(TextUtils.isEmpty(firstName.trim()) || TextUtils.isEmpty(lastName.trim()));
    }

    private void pickPhoto() {
        Log.i("CustomProfileFragment", "onPickPhoto");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The lambda launches the picker with request code 2, the code that onActivityResult's
            // gallery branch matches.
            mPermissionHelper.requestPermission(activity, 20151,
                    permission -> UriPathUtils.pickImage(CustomProfileFragment.this, 2));
        }
    }

    private void takePhoto() {
        Log.i("CustomProfileFragment", "onTakePhoto()");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Request code 3 here is the code that onActivityResult's camera branch matches.
            mPermissionHelper.requestPermission(activity, 20170,
                    permission -> PhotoHelper.takePhoto(
                            CustomProfileFragment.this, 3));
        }
    }

    /**
     * Does nothing once onDestroy has cleared the presenter. The progress shown here is hidden
     * again in onProfileSaved.
     */
    private void submitProfile() {
        if (presenter != null) {
            // the base fragment shows the progress; this view's own override does nothing
            super.showProgress();
            String path = avatarContainer.getAdapter().getCustomAvatarPath();
            String uploadBinData1x = null;
            String uploadBinData2x = null;
            String uploadBinData4x = null;
            // With no custom avatar, all three upload values stay null, and only the text fields
            // are sent.
            if (!TextUtils.isEmpty(path)) {
                Bitmap avatarBitmap = BitmapFactory.decodeFile(path);
                uploadBinData1x = ImageSaver.toUploadData1x(avatarBitmap);
                uploadBinData2x = ImageSaver.toUploadData2x(avatarBitmap);
                uploadBinData4x = ImageSaver.toUploadData4x(avatarBitmap);
                // The bitmap is needed only to produce the three encoded strings, so it is
                // recycled before the presenter call.
                BitmapRecycler.recycle(avatarBitmap);
            }

            presenter.updateProfile(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(),
                    titleEdit.getText().toString(), "", "", uploadBinData1x,
                    uploadBinData2x, uploadBinData4x);
        }
    }

    private void showAvatarMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.take_photo:
                    takePhoto();
                    break;
                case R.id.choose_picture:
                    pickPhoto();
                    break;
            }
            // Returning false leaves the click unconsumed; the action has already been started by
            // this point.
            return false;
        });
        popupMenu.inflate(R.menu.menu_custom_profile);
        popupMenu.show();
    }

    private void navigateToCollaborating() {
        FragmentManager fragmentManager = getFragmentManager();
        CollaboratingFragment collaboratingFragment = new CollaboratingFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added on top and put on the back stack, so Back returns to this profile
        // form; commitAllowingStateLoss does not throw if the activity state has already been
        // saved.
        fragmentTransaction.add(R.id.fragment_container, collaboratingFragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the main window first, then closes the onboarding activity.
     */
    private void finishOnboarding() {
        MEPClient.showMEPWindow(getContext());
        getActivity().finish();
    }

    private void setAvatarBitmap(Bitmap bitmap) {
        // A null crop result leaves the current avatar as it was.
        if (bitmap == null) {
            Log.e("CustomProfileFragment",
                    "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }
        String avatarPath = saveAvatarToFile(bitmap);
        // The adapter keeps the saved path, and submitProfile later reads the file at that path.
        avatarContainer.getAdapter().setCustomAvatarPath(avatarPath);
        BitmapRecycler.recycle(bitmap);
    }

    private String saveAvatarToFile(Bitmap bitmap) {
        String strFile = null;
        // The avatar is written to filesDir/user_avatars/custom_photo.png. The fixed name means
        // each new avatar replaces the previous file. If the files directory does not exist, the
        // result is null.
        File dir = getContext().getFilesDir();
        if (dir.exists()) {
            StringBuffer sb = new StringBuffer();
            sb.append(dir.getAbsolutePath()).append(File.separator).append("user_avatars")
                    .append(File.separator).append("custom_photo.png");
            strFile = ImageSaver.saveToFile(bitmap, new File(sb.toString()),
                    Bitmap.CompressFormat.PNG);
        }
        BitmapRecycler.recycle(bitmap);
        return strFile;
    }

    /**
     * The presenter's progress calls have no effect here. The fragment shows and hides the base
     * progress itself, in submitProfile and onProfileSaved.
     */
    @Override
    public void showProgress() {
        // do nothing
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onProfileSaved() {
        // Closes the progress that submitProfile opened through super.showProgress.
        super.hideProgress();
        // This is the same membership test that chose the Continue or Get started label in
        // onViewCreated.
        if (ProfileInteractorImpl.getInstance().getCurrentUser().isOrgMember()) {
            navigateToCollaborating();
        } else {
            finishOnboarding();
        }
    }

    @Override
    public void onUserUpdated(OrgUser user) {
        // do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CustomProfileFragment",
                "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Cancelled or failed results are ignored. Successful results form a chain: camera (3) or
        // gallery (2) goes to the crop screen, and the crop result is decoded, rotated and saved.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                File imageFile = new File(AppEnvironment.getCameraDirectory(), "taken_picture.jpg");
                // The photo is read from taken_picture.jpg in the camera directory; if that file
                // is missing, nothing happens. Its EXIF rotation is captured before cropping.
                if (imageFile.exists()) {
                    rotation = MimeTypes.getExifRotation(imageFile.getAbsolutePath());
                    PhotoHelper.cropImageFile(getActivity(), this, imageFile.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                String path = FileUriUtils.getPath(getActivity(), data.getData());
                Log.d("CustomProfileFragment", "onActivityResult(), pick \"{}\"", path);
                // The extension check is case-sensitive endsWith. "/x/a.jpeg" and "/x/a.png" go on
                // to cropping, while "/x/a.gif", "/x/A.JPG" or a null path show the snackbar.
                if (path == null || (!path.endsWith("jpg") && !path.endsWith("jpeg") && !path
                        .endsWith("png"))) {
                    SnackbarUtils.showSnackbar(mRootView, R.string.file_not_support, -1);
                } else {
                    PhotoHelper.cropImageUri(getActivity(), this, data.getData());
                }
            } else if (requestCode == 6709) {
                Log.d("CustomProfileFragment", "crop completed");
                try {
                    // On N and later the rotation is read from the cropped output. Below N, the
                    // value set in the camera step, or 0 after an avatar click, is kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        rotation = MimeTypes.getImageRotation(
                                getContext(), Crop.getOutput(data));
                    }
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContext().getContentResolver(),
                            Crop.getOutput(data));
                    // The bitmap is rotated only for a nonzero rotation.
                    setAvatarBitmap(rotation != 0 ? MimeTypes.rotateBitmap(rotation, bitmap) : bitmap);
                } catch (IOException e) {
                    Log.e("CustomProfileFragment", "Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_continue) {
            submitProfile();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the prefilled name and region come from the same
        // OnBoardingViewModel instance the other onboarding screens use; suggested contacts start
        // loading here.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.fetchSuggestedContacts();
        presenter = new EditProfilePresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_custom_profile, container, false);
        mRootView.findViewById(R.id.root)
                .setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Clearing the field makes submitProfile a no-op after destruction.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the watchers added in onViewCreated. presenter.onViewDestroy is the counterpart
        // of onViewCreate.
        firstNameEdit.removeTextChangedListener(textWatcher);
        lastNameEdit.removeTextChangedListener(textWatcher);
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        welcomeText = view.findViewById(R.id.tv_welcome);
        avatarContainer = view.findViewById(R.id.avatar_container);
        avatarContainer.getAdapter().setAvatarSelectionListener(this);

        firstNameEdit = view.findViewById(R.id.et_first_name);
        lastNameEdit = view.findViewById(R.id.et_last_name);
        titleEdit = view.findViewById(R.id.et_title);

        // Prefill from the invitation link: the invited person's name goes to first name and the
        // welcome text, and the region to title. Empty values leave the fields untouched.
        String name = viewModel.getName();
        if (!TextUtils.isEmpty(name)) {
            firstNameEdit.setText(name);
            welcomeText.setText(getString(R.string.welcome_x, name));
        }
        String region = viewModel.getRegion();
        if (!TextUtils.isEmpty(region)) {
            titleEdit.setText(region);
        }

        // A null current user counts as a non-member. It hides the position section and labels the
        // button get_started.
        BaseMember myself = ProfileInteractorImpl.getInstance().getCurrentUser();
        View positionContainer = view.findViewById(R.id.position_container);
        positionContainer.setVisibility(myself == null || !myself.isOrgMember() ? View.GONE : View.VISIBLE);

        continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        if (myself != null && myself.isOrgMember()) {
            continueButton.setText(R.string.Continue);
        } else {
            continueButton.setText(R.string.get_started);
        }

        // Recomputes the enabled state of Continue on every edit to either name field. Because the
        // prefill above runs before the watcher is attached, the prefill does not update the
        // button; the button keeps its prior state until the first name edit.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CustomProfileFragment.this.continueButton.setEnabled(isInputValid());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        firstNameEdit.addTextChangedListener(textWatcher);
        lastNameEdit.addTextChangedListener(textWatcher);
        // The presenter is bound last, after every view it may update is in place.
        presenter.onViewCreate(this);
    }
}
