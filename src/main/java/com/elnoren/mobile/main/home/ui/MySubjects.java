/*
 * Shows the subject resources stored for the signed-in user, read once in onCreate. Each row is
 * named through ResourceConverter.nameOf, and a tap goes to ResourceOpener. The opener gets its
 * account binder when the AccountService bind completes and loses it on disconnect. A login result
 * with ResourceOpener.REQUEST_LOGIN and RESULT_OK makes it repeat the open that waited for the
 * login. The binding is released in onDestroy.
 */
package com.elnoren.mobile.main.home.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.db.SubjectResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * "My subjects" home tile: the subject resources stored for the user (SubjectResourceDao). A row
 * opens through ResourceOpener, which asks for a login first where the category needs one.
 */
public class MySubjects extends Activity {

    /**
     * Filled only in onCreate; subjects stored while the screen is open appear only when it is
     * reopened.
     */
    private final List<Resource> subjects = new ArrayList<Resource>();
    private ResourceOpener opener;

    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on AccountService returning an AccountBinder.
            opener.setAccountCallback((AccountService.AccountBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so the opener keeps no stale binder.
            opener.setAccountCallback(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: a user must be signed in, since getUser() is dereferenced.
        String uid = LoginSession.getInstance(this).getUser().getId();
        // Rows keep the order that listByUserId returns.
        subjects.addAll(SubjectResourceDao.getInstance(this).listByUserId(uid));

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<Resource>(this, android.R.layout.simple_list_item_1, subjects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Uses the converter's name instead of the resource's toString.
                view.setText(ResourceConverter.nameOf(getItem(position)));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                opener.open(subjects.get(position));
            }
        });
        setContentView(listView);

        // Created before bindService and before any tap, since connection callbacks and clicks
        // arrive after onCreate returns.
        opener = new ResourceOpener(this);
        bindService(new Intent(this, AccountService.class), accountConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or any other request code leaves the pending open unrepeated.
        if (requestCode == ResourceOpener.REQUEST_LOGIN && resultCode == RESULT_OK) {
            opener.reopen();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService made in onCreate.
        unbindService(accountConnection);
        super.onDestroy();
    }
}
