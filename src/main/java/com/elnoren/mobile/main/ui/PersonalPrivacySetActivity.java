/*
 * Loads the user's privacy settings from the server and shows each one as a labelled switch,
 * sending a change request whenever a switch is toggled. Two loaders with separate IDs do the
 * work. PrivacyListCallbacks fetches and parses the list, while PrivacyStatusCallbacks sends one
 * change and puts the switch back if the server reports failure. SwitchCheckListener ties each
 * switch to its item code and calls updatePrivacy. One shared wait view is shown while a request
 * runs and hidden when its result arrives.
 */
package com.elnoren.mobile.main.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.widget.Switch;

import java.util.List;

public class PersonalPrivacySetActivity extends LegacyActivity implements View.OnClickListener {
    private static final int LIST_LOADER_ID = 0xFF11; //拉取类表的loader
    private static final int STATUS_LOADER_ID = 0xFF12; //修改设置的loader
    private LoaderManager loaderManager;
    private Button backButton;
    private TextView titleView;
    private View waitView;
    private LinearLayout itemContainer;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_set);
        loaderManager = getLoaderManager();
        // The user ID from the login session goes into both request URLs, so a logged-in user is
        // assumed.
        userInfo = LoginSession.getInstance(this).getUser();
        itemContainer = (LinearLayout) findViewById(R.id.llItemContain);
        waitView = findViewById(R.id.pbWait);
        backButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.personcenter_personalPrivacy);
        backButton.setOnClickListener(this);
        loadPrivacyList();


    }

    /**
     * 拉取涉及个人隐私的列表
     */
    private void loadPrivacyList() {
        // Destroying the loader first makes initLoader create a new one with this bundle;
        // otherwise initLoader would reuse an existing loader with this ID and its old arguments.
        loaderManager.destroyLoader(LIST_LOADER_ID);
        waitView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getPrivacyListUrl(userInfo.getId(), "", "4,32");
        Bundle bundle = new Bundle();
        // DataLoader reads the request URL from the apiUrl key of this bundle.
        bundle.putString("apiUrl", url);
        loaderManager.initLoader(LIST_LOADER_ID, bundle,new PrivacyListCallbacks());
    }

    private void showPrivacyItems(List<PersonalPrivacy> privacies) {
        for (int i=0; i<privacies.size();i++) {
            PersonalPrivacy privacy = privacies.get(i);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent, so the row gets the container's default layout params
            // when addView adds it.
            View item = inflater.inflate(R.layout.item_personal_privacy, null);
            TextView privacyLabel = (TextView) item.findViewById(R.id.tvLabel);
            Switch privacySet = (Switch) item.findViewById(R.id.cbSet);
            privacyLabel.setText(privacy.getTypeName());
            // A status of 1 shows the switch on; any other value shows it off.
            privacySet.setChecked(privacy.getStatus() == 1);
            // The listener is attached after setChecked, so setting the initial state does not
            // send a change request.
            privacySet.setOnCheckedChangeListener(new SwitchCheckListener(privacySet, privacy.getCode()));
            itemContainer.addView(item);
        }
    }

    /**
     * 修改隐私设置
     *
     */
    private void updatePrivacy(Switch privacySet, boolean isChecked, long code) {
        loaderManager.destroyLoader(STATUS_LOADER_ID);
        // The wait view is shared with the list load, and its loading text is changed here for the
        // update.
        TextView loadingTextView = (TextView) waitView.findViewById(R.id.tvLoading);
        loadingTextView.setText(R.string.set_personalprivacy_status_tip);
        waitView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getSetPrivacyUrl(userInfo.getId(), code);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        // The switch and the requested state go to the callbacks so that a failed request can
        // restore the switch.
        loaderManager.initLoader(STATUS_LOADER_ID, bundle,new PrivacyStatusCallbacks(privacySet, isChecked, code));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * 列表拉取
     */
    private class PrivacyListCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int i, Bundle bundle) {
            DataLoader loader = new DataLoader(PersonalPrivacySetActivity.this,bundle);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int loaderId, Result result) {
                    // Parsing runs on the background thread before delivery, and handleResult then
                    // treats the result data as a list of PersonalPrivacy.
                    DataParser.parseList4(PersonalPrivacySetActivity.this, result, PersonalPrivacy.class);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader,result);
        }
        public void handleResult(Loader<Result> loader, Result result){
            // Destroyed once handled, so the next loadPrivacyList starts a fresh request instead
            // of receiving this cached result.
            loaderManager.destroyLoader(LIST_LOADER_ID);
            waitView.setVisibility(View.GONE);
           if (result == null) {
                return;
            }
            // Status 1 is success, and an empty list adds no rows. Any other status shows the
            // server message, or a fixed fallback message when that is empty.
            if (result.getStatus() == 1) {
                List<PersonalPrivacy> privacies = (List<PersonalPrivacy>) result.getData();
                if (privacies.size() > 0) {
                    showPrivacyItems(privacies);
                }
            } else {
               String errorMessage = result.getMessage();
                if (StringUtils3.isEmpty(errorMessage)) {
                     errorMessage = "获取数据失败了";
                }
                ToastUtils.showText(PersonalPrivacySetActivity.this, errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * 状态更改
     */
    private class PrivacyStatusCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * The switch, the state it was toggled to and its item code are kept so that a failure can
         * undo the toggle.
         */
        private Switch privacySet;
        private boolean isChecked;
        private long code;
        public PrivacyStatusCallbacks(Switch privacySet, boolean isChecked, long code){
            this.privacySet = privacySet;
            this.isChecked = isChecked;
            this.code = code;
        }

        @Override
        public Loader<Result> onCreateLoader(int i, Bundle bundle) {
            DataLoader loader = new DataLoader(PersonalPrivacySetActivity.this,bundle);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int loaderId, Result result) {
                    // Only the status and message of the response are parsed; no data list is read
                    // for a change.
                    DataParser.parseResultStatus(PersonalPrivacySetActivity.this, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        public void handleResult(Loader<Result> loader, Result result){
            // Destroyed after each result so the next toggle creates a new loader with its own URL
            // and callbacks.
            loaderManager.destroyLoader(STATUS_LOADER_ID);
            waitView.setVisibility(View.GONE);
            if (result == null) {
                return;
            }
            if (result.getStatus() == 1) {
                ToastUtils.showText(PersonalPrivacySetActivity.this, result.getMessage());
            } else {
                // The listener is removed before the switch is set back; otherwise setChecked
                // would fire onCheckedChanged and send another request. For example, a switch
                // turned on that gets status 0 back returns to off without a second request, and a
                // new listener with the same code is attached.
                privacySet.setOnCheckedChangeListener(null);
                privacySet.setChecked(!isChecked);
                privacySet.setOnCheckedChangeListener(new SwitchCheckListener(privacySet, code));
                ToastUtils.showText(PersonalPrivacySetActivity.this, result.getMessage());

            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * 开关监听
     */
    private class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
        private Switch privacySet;
        private long code;
        public SwitchCheckListener(Switch privacySet, long code) {
            this.privacySet = privacySet;
            this.code = code;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each toggle starts a request. A toggle made while one is still running destroys the
            // earlier status loader and starts over with this switch and state.
            updatePrivacy(privacySet, isChecked, code);
        }
    }

}
