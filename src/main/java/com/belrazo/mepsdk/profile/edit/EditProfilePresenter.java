package com.belrazo.mepsdk.profile.edit;

/**
 * Saves the user's own name, title and avatar.
 */
public interface EditProfilePresenter {
    void initialize(Object data);

    void onViewCreate(EditProfileView view);

    void onViewDestroy();

    void cleanup();

    /**
     * @param phoneNumber   sent as the user's phone number; empty leaves none
     * @param uploadData1x  avatar file paths at three sizes, all null to keep the avatar
     */
    void updateProfile(String firstName, String lastName, String title, String phoneNumber,
                       String email, String uploadData1x, String uploadData2x, String uploadData4x);
}
