/*
 * Collects an external user's names, email, phone and welcome message for an invite, and keeps
 * them in a UserProvisionViewModel shared at activity scope. Text watchers copy field text into
 * the model on every change. A property callback reacts to the model: a found existing member puts
 * an error on the email field, and a sending invite disables all inputs. With editable false, the
 * first name, last name and email already in the model are filled in and locked. The watchers and
 * the callback are removed in onDestroy.
 */
package com.belrazo.mepsdk.provision;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.base.BasePresenterFragment;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;

public class ExternalUserInfoFragment extends BasePresenterFragment{
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText messageEdit;
    private EditText phoneEdit;

    private TextInputLayout emailLayout;
    private BrandingTextInputLayout welcomeLayout;
    private TextView warningText;

    private UserProvisionViewModel viewModel;

    /**
     * Missing arguments count as not editable; newInstance always sets the flag.
     */
    private boolean isEditable() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("editable");
    }

    /**
     * The null checks let this run from propertyCallback before onViewCreated has found the
     * fields, because the callback is registered in onCreate.
     */
    private void setInputsEnabled(boolean enabled) {
        if (firstNameEdit != null) {
            firstNameEdit.setEnabled(enabled);
        }
        if (lastNameEdit != null) {
            lastNameEdit.setEnabled(enabled);
        }
        if (emailEdit != null) {
            emailEdit.setEnabled(enabled);
        }
        if (phoneEdit != null) {
            phoneEdit.setEnabled(enabled);
        }
        if (messageEdit != null) {
            messageEdit.setEnabled(enabled);
        }
    }

    public static Fragment newInstance(boolean editable) {
        ExternalUserInfoFragment fragment = new ExternalUserInfoFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("editable", editable);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * One callback serves both observables, which it tells apart by identity. A non-null searched
     * member turns the email error on and null turns it off, and the error text differs for
     * internal users and clients.
     */
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            ObservableField<BaseMember> searchedRelationObserver = viewModel.getSearchedRelation();
            if (observable == searchedRelationObserver) {
                BaseMember member = searchedRelationObserver.get();
                if (member != null && member.isInternalUser()) {
                    emailLayout.setError(getString(R.string.This_user_already_exists_in_your_contacts));
                } else if(member != null && member.isClient()) {
                    emailLayout.setError(getString(R.string.this_client_already_exists));
                }
                emailLayout.setErrorEnabled(member != null);
            } else if (observable == viewModel.getInviteStatus()) {
                // Inputs are disabled only while the status is SENDING; any other status enables
                // them.
                setInputsEnabled(viewModel.getInviteStatus().get() != UserProvisionViewModel.InviteStatus.SENDING);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the model to the activity shares it with the activity and its other fragments,
        // so values set before this fragment exists are the ones filled in by onViewCreated.
        viewModel = ViewModelProviders.of(getActivity()).get(UserProvisionViewModel.class);
        viewModel.getSearchedRelation().addOnPropertyChangedCallback(propertyCallback);
        viewModel.getInviteStatus().addOnPropertyChangedCallback(propertyCallback);
        viewModel.loadDefaultMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_input_ext_user_info, container, false);
        return mRootView;
    }


    /**
     * The watchers are removed here and not in onDestroyView, so the field references set in
     * onViewCreated must still be set. The model callbacks are removed so that the activity-scoped
     * model stops calling into this fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        firstNameEdit.removeTextChangedListener(firstNameWatcher);
        lastNameEdit.removeTextChangedListener(lastNameWatcher);
        emailEdit.removeTextChangedListener(emailWatcher);
        messageEdit.removeTextChangedListener(messageWatcher);
        phoneEdit.removeTextChangedListener(phoneWatcher);
        viewModel.getSearchedRelation().removeOnPropertyChangedCallback(propertyCallback);
        viewModel.getInviteStatus().removeOnPropertyChangedCallback(propertyCallback);
        super.onDestroy();
    }

    /**
     * Each field watcher writes the field's full current text into the matching model field from
     * onTextChanged, so the model follows every keystroke; beforeTextChanged and afterTextChanged
     * do nothing.
     */
    private TextWatcher firstNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getFirstName().set(firstNameEdit.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher lastNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getLastName().set(lastNameEdit.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.getPhone().set(phoneEdit.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Changing the email also resets the last searched email in the model and hides the
            // email error, so an error for an earlier address does not stay on the new one.
            viewModel.getEmail().set(emailEdit.getText().toString());
            viewModel.resetLastSearchedEmail();
            emailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String msg = messageEdit.getText().toString();
            viewModel.getMessage().set(msg);

            // The welcome hint shows only while the field is empty and focused and is cleared
            // otherwise; the focus listener below applies the same rule when focus changes, and it
            // also requests a new layout on losing focus.
            if (TextUtils.isEmpty(msg) && messageEdit.hasFocus()) {
                messageEdit.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            } else {
                messageEdit.setHint("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The watchers are attached before the values are filled in below, so each setText there
        // also runs its watcher and writes the same value back to the model. For the email this
        // also resets the last searched email and clears its error.
        firstNameEdit = (EditText) rootView.findViewById(R.id.et_fn);
        firstNameEdit.addTextChangedListener(firstNameWatcher);

        lastNameEdit = (EditText) rootView.findViewById(R.id.et_ln);
        lastNameEdit.addTextChangedListener(lastNameWatcher);

        emailEdit = (EditText) rootView.findViewById(R.id.et_email);
        emailEdit.addTextChangedListener(emailWatcher);

        phoneEdit = rootView.findViewById(R.id.et_phone_number);
        phoneEdit.addTextChangedListener(phoneWatcher);

        emailLayout = rootView.findViewById(R.id.ti_email);
        messageEdit = (EditText) rootView.findViewById(R.id.et_msg);
        messageEdit.addTextChangedListener(messageWatcher);
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                String msg = messageEdit.getText().toString();
                if (focused && TextUtils.isEmpty(msg)) {
                    messageEdit.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
                } else {
                    messageEdit.setHint("");
                    if(!focused) {
                        messageEdit.requestLayout();
                    }
                }
            }
        });

        // Prefill the details that are already known and lock them
        if (!isEditable()) {
            messageEdit.requestFocus();

            // The last name stays editable only when no first name is known. For example, first
            // name "Ana" locks both name fields, while an empty first name leaves both open. The
            // last name text is copied in either case.
            boolean lastNameEditable = true;
            String firstName = viewModel.getFirstName().get();
            if (!TextUtils.isEmpty(firstName)) {
                firstNameEdit.setText(firstName);
                firstNameEdit.setEnabled(false);
                lastNameEditable = false;
            }

            String lastName = viewModel.getLastName().get();
            lastNameEdit.setText(lastName);
            lastNameEdit.setEnabled(lastNameEditable);

            String email = viewModel.getEmail().get();
            // The email is filled in and locked only when the model already holds one; otherwise
            // the field stays editable.
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
                emailEdit.setEnabled(false);
            }
        }

        messageEdit.setOnTouchListener(touchListener);
        // A message already in the model is put back into the field, which also runs
        // messageWatcher and clears the hint.
        if (!TextUtils.isEmpty(viewModel.getMessage().get())) {
            messageEdit.setText(viewModel.getMessage().get());
        }

        // The welcome message field and its warning text are both hidden when the owner has
        // welcome messages disabled, and shown otherwise.
        welcomeLayout = rootView.findViewById(R.id.ti_welcome_msg);
        welcomeLayout.setVisibility(CoreManager.getInstance().getOrgManager().getOwner().isWelcomeMessageDisabled() ? View.GONE : View.VISIBLE);

        warningText = rootView.findViewById(R.id.tv_warning_message);
        warningText.setVisibility(CoreManager.getInstance().getOrgManager().getOwner().isWelcomeMessageDisabled() ? View.GONE : View.VISIBLE);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            ToastUtils.hideSoftKeyboard(getContext(), firstNameEdit);
        }
    }

    /**
     * Keeps touch gestures on the message field from being taken by an intercepting parent.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Keep the parent from intercepting touches on the message field.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            // Hand scroll events back to the parent.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }

            // Returning false leaves the touch to the EditText itself, after the parent has been
            // told not to intercept it.
            return false;
        }
    };
}
