/*
 * Binds the controls of a red-packet form once, from a given root view, into public fields that
 * callers read and write directly. Many lookups search inside an intermediate container (the top
 * bar, count, money, type-tip and conditions layouts). Those containers must be resolved first,
 * and each id must exist inside its container. The casts assume the layout's view types: a missing
 * container makes the next scoped lookup throw NullPointerException, and a different view type
 * throws ClassCastException.
 */
package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.Switch;

public class RedPacketViewHolder {
    public RelativeLayout topBar;
    public Button leftButton;
    public TextView titleText;
    public LinearLayout redPacketCountLayout;
    public EditText redPacketCountInput;
    public TextView redPacketCountHint;
    public TextView groupPersonNum;
    public LinearLayout redPacketMoneyLayout;
    public TextView redPacketMoneyText;
    public EditText redPacketMoneyInput;
    public TextView redPacketMoneyHint;
    public TextView pinTag;
    public LinearLayout typeTipLayout;
    public TextView typeTipCurrent;
    public TextView typeTipChange;
    public EditText redPacketDescInput;
    public TextView showMoneyText;
    public Button okButton;
    public View buttonMask;
    public View loadingView;
    public TextView errorTipText;
    public ViewGroup prizeLayout;
    public Switch prizeSwitch;
    public TextView prizeDescText;
    public LinearLayout conditionsLayout;
    public Switch conditionsSwitch;
    public LinearLayout conditionsPanel;
    public EditText usageCountInput;
    public EditText noteCountInput;
    public EditText attentionCountInput;
    public EditText collectInput;
    public EditText readCountInput;

    public RedPacketViewHolder(View view) {
        topBar = (RelativeLayout) view.findViewById(R.id.top);
        // Searched within the top bar only, so a view with the same id elsewhere in the layout is
        // not picked up here.
        leftButton = (Button) topBar.findViewById(R.id.btnLeft);
        titleText = (TextView) topBar.findViewById(R.id.tvTitle);
        redPacketCountLayout = (LinearLayout) view.findViewById(R.id.vRedPachetCount);
        // Scoped to the count row, so the input and hint bound here are the ones inside that row.
        redPacketCountInput = (EditText) redPacketCountLayout.findViewById(R.id.etRedPacketCount);
        redPacketCountHint = (TextView) redPacketCountLayout.findViewById(R.id.tvRedPacketCountHint);
        groupPersonNum = (TextView) view.findViewById(R.id.tvGroupPersonNum);
        redPacketMoneyLayout = (LinearLayout) view.findViewById(R.id.vRedPachetMoney);
        redPacketMoneyText = (TextView) redPacketMoneyLayout.findViewById(R.id.tvRedPachetMoney);
        pinTag = (TextView) redPacketMoneyLayout.findViewById(R.id.tvPinTag);
        redPacketMoneyInput = (EditText) redPacketMoneyLayout.findViewById(R.id.etRedPacketMoney);
        redPacketMoneyHint = (TextView) redPacketMoneyLayout.findViewById(R.id.tvRedPacketMoneyHint);
        typeTipLayout = (LinearLayout) view.findViewById(R.id.vTypeTip);
        typeTipCurrent = (TextView) typeTipLayout.findViewById(R.id.tvTypeTipCur);
        typeTipChange = (TextView) typeTipLayout.findViewById(R.id.tvTypeTipChange);
        redPacketDescInput = (EditText) view.findViewById(R.id.etRedPacketDesc);
        showMoneyText = (TextView) view.findViewById(R.id.tvShowMoney);
        okButton = (Button) view.findViewById(R.id.btnOk);
        buttonMask = view.findViewById(R.id.vBtnMask);
        loadingView = view.findViewById(R.id.viewLoading);
        errorTipText = (TextView) view.findViewById(R.id.tvErrorTip);
        prizeLayout = (ViewGroup) view.findViewById(R.id.vgPrize);
        // This Switch is the imported library widget, not android.widget.Switch, so its API is the
        // one to use when toggling prize mode.
        prizeSwitch = (Switch) view.findViewById(R.id.cbPrize);
        prizeDescText = (TextView) view.findViewById(R.id.tvPrizeDesc);
        conditionsLayout = (LinearLayout) view.findViewById(R.id.vgConditions);
        // The conditions switch is searched inside its header layout, while the panel holding the
        // five count inputs is taken from the root, so the panel need not sit inside that header.
        conditionsSwitch = (Switch) conditionsLayout.findViewById(R.id.cbConditions);
        conditionsPanel = (LinearLayout) view.findViewById(R.id.vgConditionsPanel);
        // Each of the five requirement inputs must be a descendant of the conditions panel.
        usageCountInput = (EditText) conditionsPanel.findViewById(R.id.etUsageCount);
        noteCountInput = (EditText) conditionsPanel.findViewById(R.id.etNoteCount);
        attentionCountInput = (EditText) conditionsPanel.findViewById(R.id.etAttentionCount);
        collectInput = (EditText) conditionsPanel.findViewById(R.id.etCollect);
        readCountInput = (EditText) conditionsPanel.findViewById(R.id.etReadCount);
    }
}
