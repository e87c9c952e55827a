/*
 * Builds, once per process, the built-in expression pack from drawable resources and looks
 * expressions up by key. Keys have the form "<pack title>_<suffix>", taken from the resource entry
 * name. findExpression picks the pack by the part before the first "_" and lets that pack resolve
 * the full key.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionGroup;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.common.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpressionManager extends ContextHolder {

    private static ExpressionManager instance = null;
    /**
     * Filled in the constructor and never replaced; getPacks returns this list itself, so a
     * caller's change is seen by every user of the singleton.
     */
    private List<ExpressionGroup> packs;

    protected ExpressionManager(Context context) {
        super(context);
        packs = new ArrayList<ExpressionGroup>();
        // Runs in the constructor because addExpression needs the context's resources to read each
        // entry name.
        initPacks();
    }

    /**
     * Keeps the application context, not the caller's, for the life of the singleton.
     */
    public static ExpressionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionManager(context.getApplicationContext());
        }
        return instance;
    }

    private void initPacks() {
        // 初始化默认表情
        ExpressionGroup epc = new ExpressionGroup();
        epc.setTitle("elnoren");
        // The title "elnoren" is the lookup prefix used by findExpression. The pack's display
        // label is stored through setIcon.
        epc.setIcon("青禾表情");
        // Entries are added to the pack in this order. Each name comes from its resource entry
        // name, and desc is stored as its description.
        addExpression(epc, R.drawable.expression_elnoren_1, "微笑");
        addExpression(epc, R.drawable.expression_elnoren_2, "生气");
        addExpression(epc, R.drawable.expression_elnoren_3, "得意~");
        addExpression(epc, R.drawable.expression_elnoren_4, "惊讶");
        addExpression(epc, R.drawable.expression_elnoren_5, "大哭");
        addExpression(epc, R.drawable.expression_elnoren_6, "色");
        addExpression(epc, R.drawable.expression_elnoren_7, "衰");
        addExpression(epc, R.drawable.expression_elnoren_8, "困死了");
        addExpression(epc, R.drawable.expression_elnoren_9, "不是吧？");
        addExpression(epc, R.drawable.expression_elnoren_10, "史大大");
        addExpression(epc, R.drawable.expression_elnoren_11, "奸笑");
        addExpression(epc, R.drawable.expression_elnoren_12, "晕了");
        addExpression(epc, R.drawable.expression_elnoren_13, "求关注");
        addExpression(epc, R.drawable.expression_elnoren_14, "尬聊");
        addExpression(epc, R.drawable.expression_elnoren_15, "爱学习");
        addExpression(epc, R.drawable.expression_elnoren_16, "奋斗");
        addExpression(epc, R.drawable.expression_elnoren_17, "对不起");
        addExpression(epc, R.drawable.expression_elnoren_18, "我爱青禾");
        addExpression(epc, R.drawable.expression_elnoren_19, "谢谢啦");
        addExpression(epc, R.drawable.expression_elnoren_20, "馋死了");
        packs.add(epc);
    }

    public List<ExpressionGroup> getPacks() {
        return packs;
    }

    /**
     * The name kept is the resource entry name after its first "_". For example,
     * "expression_elnoren_3" gives "elnoren_3", which starts with the pack title.
     */
    private void addExpression(ExpressionGroup pack, int resId, String desc) {
        ExpressionInfo expression = new ExpressionInfo();
        String resName = context.getResources().getResourceEntryName(resId);
        expression.setResId(resId);
        expression.setResName(resName.substring(resName.indexOf("_") + 1));
        expression.setDescription(desc);
        pack.addExpression(expression);
    }

    /**
     * The key must contain "_", or substring throws. For example, "elnoren_3" matches the pack
     * titled "elnoren". An unknown prefix returns null.
     */
    public ExpressionInfo findExpression(String expressionKey) {
        String title = expressionKey.substring(0, expressionKey.indexOf("_"));
        for (ExpressionGroup pack : packs) {
            if (TextUtils.equals(pack.getTitle(), title)) {
                // Only the first pack with a matching title is searched; its result, including
                // null, is returned without trying other packs.
                return pack.findExpression(expressionKey);
            }
        }
        return null;
    }

}
