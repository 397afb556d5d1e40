/*
 * Runs a two-step password change: a verify form fragment is added on create, and once the
 * presenter confirms the current password, a change fragment that carries it in its arguments is
 * stacked on top. The fragments' listeners forward user input to the presenter, which answers
 * through the ChangePasswordView methods here. A back-stack listener shows the top of this
 * activity's own fragments, hides the one beneath, and finishes when none remain. A successful
 * change hides the keyboard, sets RESULT_OK and finishes.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.base.mvp.BaseActivity;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordView {
    /**
     * Each tag is the fragment's simple class name; the activity uses them to find fragments after
     * recreation and to filter the back stack.
     */
    private final static String passwordFragmentTag = ChangePasswordFragment.class.getSimpleName();
    private final static String formFragmentTag = VerifyPasswordFragment.class.getSimpleName();

    private ChangePasswordPresenter presenter;

    private VerifyPasswordFragment formFragment;

    /**
     * Returns true for any tag outside the two this activity assigns, including null.
     */
    private static boolean isOtherFragment(String tag) {
        if (passwordFragmentTag.equals(tag))
            return false;
        if (formFragmentTag.equals(tag))
            return false;

        return true;
    }

    private final VerifyPasswordFragment.VerifyPasswordListener formListener = new VerifyPasswordFragment.VerifyPasswordListener() {
        @Override
        public void onVerify(String password) {
            if(presenter != null) {
                presenter.verifyPassword(password);
            }
        }

        @Override
        public void onForgotPassword() {
            // Opens the forgot-password page in a separate fragment-host activity rather than on
            // this back stack.
            ToastUtils.startFragment(ChangePasswordActivity.this, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), ForgotPasswordFragment.class.getName(), null, null);
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    private final ChangePasswordFragment.ChangePasswordFragmentListener passwordListener = new ChangePasswordFragment.ChangePasswordFragmentListener() {
        @Override
        public void onChangePassword(String oldPassword, String newPassword) {
            if(presenter != null) {
                presenter.changePassword(oldPassword, newPassword);
            }
        }

        @Override
        public void onForgotPassword() {
            // Here onForgotPassword fetches the password rules and passes them to the change
            // fragment, looked up by tag; the fragment calls this from onViewCreated.
            if(presenter != null) {
                presenter.fetchPasswordRules(new BaseApi.Callback<ResponseData>() {
                    @Override
                    public void onCompleted(ResponseData passwordRuleVO) {
                        ChangePasswordFragment fragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag(passwordFragmentTag);
                        if (fragment != null) {
                            fragment.showPasswordRules(passwordRuleVO);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showError(errorMessage);
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();

            List<Fragment> fragments = new ArrayList<Fragment>(fm.getFragments());

            // Keep only the fragments this activity added itself
            for (Iterator<Fragment> iter = fragments.iterator(); iter.hasNext(); ) {
                Fragment fragment = iter.next();
                if (isOtherFragment(fragment.getTag())) {
                    iter.remove();
                }
            }

            // Example: with the form and change fragments present, c is 2, so the change fragment
            // is shown and the form hidden; after a pop, c is 1 and the form is shown again.
            int c = fragments.size();
            if (c == 0) {
                finish();
            } else {
                Fragment top = fragments.get(c - 1);

                if (c > 1) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.show(top);
                    ft.hide(fragments.get(c - 2));
                    ft.commit();

                } else {
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.show(top);
                    ft.commit();
                }
            }
        }
    };

    private void showAlert2(String title, String detailMessage) {
        MXAlertDialog.show(AppEnvironment.getCurrentActivity(), title, detailMessage, R.string.OK, (MXAlertDialog.AlertListener) null);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With one entry left, which is the form, back finishes the activity instead of popping
        // it.
        if(fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mep_activity_change_password);

        // The presenter is created and attached before any fragment listener can call it.
        presenter = new ChangePasswordPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(this);

        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(backStackListener);

        // A new form fragment is added only when the container holds no form fragment.
        formFragment = (VerifyPasswordFragment) fm.findFragmentByTag(formFragmentTag);
        if(formFragment != null) {
            formFragment.setListener(formListener);
        } else {
            formFragment = new VerifyPasswordFragment();
            formFragment.setListener(formListener);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, formFragment, formFragmentTag);
            ft.addToBackStack((String)null);
            ft.commit();
        }
        // After recreation the existing change fragment gets its listener again, because listeners
        // live in plain fields that a recreated fragment does not restore.
        ChangePasswordFragment passwordFragment = (ChangePasswordFragment) fm.findFragmentByTag(passwordFragmentTag);
        if (passwordFragment != null) {
            passwordFragment.setListener(passwordListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FragmentManager fm = getSupportFragmentManager();
        // Pairs with the registration in onCreate.
        fm.removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onSuccess() {
        Activity activity = this;
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the content view's window token before the result is set.
        imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(),0);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showAlert(int errorCode, String errorMessage) {

        Log.d(passwordFragmentTag, "showAlert(), errorCode: {}, message: {}", errorCode, errorMessage);

        // 400 shows a password-mismatch alert, 3000 is treated as success, and any other code
        // shows the server's message.
        if (errorCode == 400) {
            showAlert2(getString(R.string.Failed), getString(R.string.Failed_Password_Not_Match));
        } else if (errorCode == 3000) {
            onSuccess();
        } else {
            showError(errorMessage);
        }
    }

    @Override
    public void onPasswordVerified(boolean valid, String password) {
        if(valid) {
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            fragment.setListener(passwordListener);

            Bundle args = new Bundle();
            // Read back by ChangePasswordFragment.onClick and sent as the old password.
            args.putString("password", password);
            fragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, fragment, passwordFragmentTag);
            ft.addToBackStack((String)null);
            ft.commit();

        } else {
            if(formFragment != null) {
                // A rejected password keeps the user on the form and shows its error.
                formFragment.showPasswordError();
            }
        }
    }
}
