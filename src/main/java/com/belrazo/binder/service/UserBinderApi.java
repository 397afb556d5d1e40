/*
 * Declares operations on the user's binder list, each reporting its result through
 * BaseApi.Callback. It also declares a BinderListener that receives changes in batches.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

public interface UserBinderApi {

    /**
     * Each event carries a list, so one change set can report several binders in a single call.
     */
    public interface BinderListener {
        void onAdded(List<UserBinder> list);

        void onRemoved(List<UserBinder> list);

        void onUpdated(List<UserBinder> list);
    }

    void addListener(BinderListener binderListener);

    void archiveBinder(UserBinder binder, BaseApi.Callback<UserBinder> callback);

    void cleanup();

    /**
     * Takes a UserBinder argument, which createBinderForOrg below does not. The remaining
     * parameters keep their str, j and z names as declared.
     */
    void createBinder(UserBinder binder, String str, String str2, long j, long j2, String str3, String str4, boolean z, String str5, BaseApi.Callback<UserBinder> callback);

    void createBinderForOrg(String str, long j, long j2, String str2, String str3, String str4, boolean z, String str5, BaseApi.Callback<UserBinder> callback);

    void deleteBinder(UserBinder binder, BaseApi.Callback<UserBinder> callback);

    void getBinder(UserBinder binder, BaseApi.Callback<UserBinder> callback);

    void getBinders(BaseApi.Callback<Collection<UserBinder>> callback);

    void inviteMembers(UserBinder binder, String str, InviteesVO inviteesVO, BaseApi.Callback<Void> callback);

    /**
     * Unlike getBinders, this takes two long arguments before the callback.
     */
    void loadContents(long j, long j2, BaseApi.Callback<Collection<UserBinder>> callback);

    void updateBinder(UserBinder binder, String str, long j, long j2, String str2, String str3, boolean z, String str4, BaseApi.Callback<UserBinder> callback);
}
