/*
 * Full-screen popup for entering an integer score within [minScore, maxScore], with minus and plus
 * buttons, cancel and confirm. Call setScore and setScoreRange before show: bindViews seeds the
 * input from score once, while the range is read on every edit. A TextWatcher clamps each edit
 * into range and shows a hint when it does. Confirm passes the parsed value to OnScoreSetListener
 * and dismisses, which also hides the keyboard that show raised after a short delay.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

public class MarkScorePopup {
    /**
     * Inclusive bounds for the clamp in the TextWatcher; the defaults give 0 to 100.
     */
    private int maxScore = 100;
    private int minScore = 0;
    private PopupWindow popupWindow;
    private EditText scoreInput;
    private Handler handler= new Handler();
    private OnScoreSetListener listener;
    private TextView messageView;
    /**
     * Initial value that bindViews writes into the input; later edits do not update it.
     */
    private int score = 0;

    /**
     * 显示评分输入框
     */
    @SuppressWarnings("deprecation")
    public void show(final View parent,final Context context){
        
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.layout_mark_score, null);
        bindViews(view, context);

        // The last argument makes the popup focusable, so the EditText can take keyboard focus.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        DialogManager.getInstance().add(popupWindow);
        
        // The keyboard request is posted 200 ms later rather than made here, so it runs after
        // showAtLocation has put the input on screen.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                ActivityUtils.showSoftInput(context, scoreInput);
            }

        }, 200);

    }

    public void bindViews(View contentView, Context context) {

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止外层点击响应事件.
            }
        });

        RelativeLayout rlReduce =(RelativeLayout)contentView.findViewById(R.id.rlReduce);
         RelativeLayout rlAdd = (RelativeLayout)contentView.findViewById(R.id.rlAdd);
        TextView tvCancel =(TextView)contentView.findViewById(R.id.tvCancel);
        TextView tvSure =(TextView)contentView.findViewById(R.id.tvSure);
        scoreInput = (EditText)contentView.findViewById(R.id.etScore);
        messageView = (TextView)contentView.findViewById(R.id.tvMessage);
        messageView.setVisibility(View.GONE);
        // Click listeners are attached only when a context is given. Each one keeps the
        // application context, which dismiss uses to hide the keyboard.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            rlReduce.setOnClickListener(new ButtonClickListener(appContext));
            rlAdd.setOnClickListener(new ButtonClickListener(appContext));
            tvCancel.setOnClickListener(new ButtonClickListener(appContext));
            tvSure.setOnClickListener(new ButtonClickListener(appContext));
        }
        scoreInput.setText(score+"");
        Editable etext = scoreInput.getText();
        Selection.setSelection(etext, etext.length());
        scoreInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each setText below re-enters this method with the new text, so every clamp is
                // checked again. For example, with max 100, entering 150 sets "100", the nested
                // pass finds that value in range, and then this pass shows the hint.
                String text=charSequence.toString();
                int value = 0;
                // An emptied field becomes "0", and the nested pass then checks 0 against the
                // range.
                if(StringUtils3.isEmpty(text)){
                    scoreInput.setText("0");
                    return;
                }
                boolean bt=text.startsWith("0");
                boolean isTrue=false;
                // A leading zero followed by more digits, such as "05", is rewritten as the parsed
                // number, "5".
                if(bt&&text.length()>1){
                    isTrue=true;
                }
                // A lone sign is left as typed so a signed number can still be entered;
                // currentValue treats it as minScore.
                if(text.equalsIgnoreCase("-")||text.equalsIgnoreCase("+")){
                    return;
                }
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    // Digits too long for an int are treated as far out of range in the direction
                    // of their sign, so the clamp below catches them.
                    value = text.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                }
                // The hint is hidden first and shown only after the clamping setText. That setText
                // re-enters this method and hides the hint again, so showing it earlier would be
                // undone.
                messageView.setVisibility(View.GONE);
                if(value > maxScore){
                    scoreInput.setText(maxScore +"");
                    messageView.setText(context.getString(R.string.topiclist_markscore_tag1) + maxScore + context.getString(R.string.topiclist_markscore_tag2));
                    messageView.setVisibility(View.VISIBLE);
                }else if(value< minScore){
                    scoreInput.setText(minScore + "");
                    messageView.setText(context.getString(R.string.topiclist_markscore_tag3));
                    messageView.setVisibility(View.VISIBLE);
                }
                if(isTrue)scoreInput.setText(value +"");
                Editable etext = scoreInput.getText();
                Selection.setSelection(etext, etext.length());
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                
            }
        });
    }
    
    /**
     * A fractional score is truncated toward zero, for example 87.9 becomes 87.
     */
    public void setScore(double score){
        this.score = (int)score;
    }
    
    public void dismiss(Context context){
        if(context!=null){
            ActivityUtils.hideSoftInput(context, scoreInput);
        }
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
    }
    
    /**
     * Both bounds are truncated to int, for example 59.5 becomes 59.
     */
    public void setScoreRange(float min, float max){
        this.maxScore = (int)max;
        this.minScore = (int)min;
    }
    
    public void setListener(OnScoreSetListener listener) {
        this.listener = listener;
    }


    public interface OnScoreSetListener{
        void onScoreSet(int score);
    }
    
    public class ButtonClickListener implements View.OnClickListener {

        
        private final Context context;
        public ButtonClickListener(Context context) {
            this.context = context;

        }
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int value;
            // Steps by one without checking the range here; the TextWatcher clamps the result. So
            // minus at 0 with min 0 writes -1, which is reset to 0 and shows the hint.
            if (id == R.id.rlReduce) {//减法
                value = currentValue();
                scoreInput.setText((value-1)+"");

            } else if (id == R.id.rlAdd) {//加法. 
                value = currentValue();
                scoreInput.setText((value+1)+"");

            } else if (id == R.id.tvCancel) {
                dismiss(context);
            } else if (id == R.id.tvSure) {
                // The listener receives the value currently shown, then the popup closes. Cancel
                // closes without a callback.
                if(listener!=null){
                    listener.onScoreSet(currentValue());
                }
                dismiss(context);
            }
            
        }

        /**
         * Parses the input; text that is not an int, such as a lone sign, counts as minScore.
         */
        private int currentValue() {
            try {
                return Integer.parseInt(scoreInput.getText().toString());
            } catch (NumberFormatException e) {
                return minScore;
            }
        }
        

    }

}
