/*
 * Lets the web page pick contacts or departments through CLIENT_CHOOSE_CONTACT. handleCall parses
 * the JSON parameter, hides the keyboard and starts one of two picker activities for a result. The
 * department picker opens only when the parameter text contains "choosePerson" and that flag is
 * false. Otherwise the group member chooser opens, configured by the multiple, chooseDept and
 * deptType values. onActivityResult turns the returned Parcelable lists into JSON arrays and calls
 * CLIENT_CHOOSE_CONTACT_RESULT, skipping the call when nothing was selected.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 */
@ApiInfo(name = "CLIENT_CHOOSE_CONTACT")
public class ContactChooseProtocol extends BaseJsProtocalExecutor {
    /**
     * The two codes tell the pickers' results apart in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_PERSON = 0xff32;
    private static final int REQUEST_CHOOSE_DEPT = 0xff33;

    public ContactChooseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        // A null or empty parameter starts nothing.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            Log.e("TAG", jsonObject.toString() + "***************************");
            hideKeyboard();//让键盘隐藏
            // The test is on the raw text, not on the key. If "choosePerson" appears only inside a
            // value, optBoolean falls back to false and the department picker opens.
            if (param.contains("choosePerson")) {  //choosePerson 为true就是人
                boolean choosePerson = jsonObject.optBoolean("choosePerson", false);
                if (!choosePerson) {
                    /**
                     * 打开部门
                     */
                    Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
                    // The department picker starts with an empty preselection.
                    ArrayList<ContactsDepartmentInfo> depts = new ArrayList<>();
                    intent.putParcelableArrayListExtra(
                            "DeptItemsData",
                            depts);
                    activity.startActivityForResult(intent, REQUEST_CHOOSE_DEPT);
                } else {
                    openContactChooser(jsonObject);
                }
            } else {
                openContactChooser(jsonObject);
            }

        } catch (JSONException e) {
            // A parameter that is not valid JSON is printed here, and no picker opens.
            e.printStackTrace();
        }
    }

    private void openContactChooser(JSONObject jsonObject) {
        Bundle extras = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        // Both preselection lists start empty, so the chooser opens with nothing checked.
        ArrayList<ContactPersonInfo> items = new ArrayList<ContactPersonInfo>();
        extras.putParcelableArrayList("selectedItems", items);
        ArrayList<ContactsDepartmentInfo> deptInfos = new ArrayList<ContactsDepartmentInfo>();
        extras.putParcelableArrayList("selectedDeptItems", deptInfos);
        // A missing key gives multiple true, chooseDept false and deptType 0.
        boolean multiple = jsonObject.optBoolean("multiple", true);
        boolean chooseDept = jsonObject.optBoolean("chooseDept", false);
        int deptType = jsonObject.optInt("deptType");
        // deptType 1 or 2 limits the chooser to persons and also sets EXTRA_FROM3 to CODE_20. Any
        // other value, including a missing one, allows both persons and departments.
        if (deptType == 2 || deptType == 1) {
            extras.putBoolean("onlyChoicePerson",
                    true);
            extras.putInt(
                    Constants.EXTRA_FROM3,
                    Constants.CODE_20);
        } else {
            extras.putBoolean("onlyChoicePerson", false);
        }
        // chooseDept takes precedence over multiple. For {"multiple":false,"chooseDept":true} the
        // mode is CODE_9, for {"multiple":false} it is CODE_11, and for {} it stays CODE_10.
        int extarFrom = Constants.CODE_10;
        if (chooseDept) {
            extarFrom = Constants.CODE_9;
        } else if (!multiple) {
            extarFrom = Constants.CODE_11;
        }
        extras.putInt(
                Constants.EXTRA_FROM,
                extarFrom);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_PERSON);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CHOOSE_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The lists are read untyped. The casts in the loops below assume the chooser
                    // stored ContactPersonInfo and ContactsDepartmentInfo items under these keys.
                    ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");

                    try {
                        JSONObject jsonObject = new JSONObject();
                        Gson gson = GsonHelper.getGson();
                        if (selectedItems != null && !selectedItems.isEmpty()) {
                            JSONArray personArry = new JSONArray();
                            for (ContactPersonInfo selectedItem : (ArrayList<ContactPersonInfo>) selectedItems) {
                                // Each item goes through Gson to text and back into a JSONObject,
                                // so the page receives nested objects rather than strings.
                                JSONObject object = new JSONObject(gson.toJson(selectedItem));
                                personArry.put(object);
                            }
                            // A key is added only for a non-empty list, so personList and deptList
                            // are each optional for the page.
                            jsonObject.put("personList", personArry);
                        }
                        if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
                            JSONArray deptArry = new JSONArray();
                            for (ContactsDepartmentInfo selectedItem : (ArrayList<ContactsDepartmentInfo>) selectedDeptItems) {
                                JSONObject object = new JSONObject(gson.toJson(selectedItem));
                                deptArry.put(object);
                            }
                            jsonObject.put("deptList", deptArry);
                        }
                        // With both lists empty or missing, the page gets no call at all. A full
                        // reply looks like {"personList":[{...}],"deptList":[{...}]}.
                        if (jsonObject.length() > 0) {
                            triggerJs("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                        }

                    } catch (Exception e) {
                        // Any failure while building the reply is printed, and nothing is sent.
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_DEPT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only selectedDeptItems is read for this picker, so its reply carries deptList
                // alone, under the same event name the person chooser uses.
                ArrayList selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");

                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = GsonHelper.getGson();
                    if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
                        JSONArray deptArry = new JSONArray();
                        for (ContactsDepartmentInfo selectedItem : (ArrayList<ContactsDepartmentInfo>) selectedDeptItems) {
                            JSONObject object = new JSONObject(gson.toJson(selectedItem));
                            deptArry.put(object);
                        }
                        jsonObject.put("deptList", deptArry);
                    }

                    if (jsonObject.length() > 0) {
                        triggerJs("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
