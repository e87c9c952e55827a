/*
 * Sets up the title bar's right-hand button from a menu description sent by the page. A menu with
 * children becomes a popup whose item ids index a parallel list of option strings, and a click
 * hands the chosen option to the web client. A menu with only an option runs it directly on click,
 * and a menu with neither hides the button.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右侧菜单：menu 为按钮文字，children 中每项的 menu 为菜单文字，点击执行其 option。
 */
@ApiInfo(name = "CLIENT_CUSTOM_MENU")
public class CustomMenuExecutor extends BaseJsProtocalExecutor {

    public CustomMenuExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
    // the page's menu in the first-commit MenuItem form: its text, and its children's texts and options
    // (a menu without children is one button that runs its own option)
    final com.elnoren.mobile.webapp.MenuItem menu = com.elnoren.mobile.webapp.MenuItem.parseJson(data);
    Button rightButton = (Button) view.findViewById(R.id.btnRight2);
    // && binds tighter than ||, so this hides the button when parsing failed or when there are
    // neither children nor an option.
    if (menu == null || menu.getChildren() == null && TextUtils.isEmpty(menu.getOption())) {
        rightButton.setVisibility(View.GONE);
        return;
    }
    // Options are stored by position so that the id given to each popup entry can look its option
    // up again.
    final List<String> options = new ArrayList<String>();
    final PopupMenu popup = new PopupMenu(activity, rightButton);
    for (int i = 0; menu.getChildren() != null && i < menu.getChildren().size(); i++) {
        // Group 0, with id and order both i: the third child is added as id 2 and maps to
        // options.get(2).
        popup.getMenu().add(0, i, i, menu.getChildren().get(i).getMenu());
        options.add(menu.getChildren().get(i).getOption());
    }
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            webClient.executeOption(options.get(item.getItemId()));
            return true;
        }
    });
    rightButton.setText(menu.getMenu());
    rightButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menu.getChildren() == null) {
                webClient.executeOption(menu.getOption());
                return;
            }
            popup.show();
        }
    });
    rightButton.setVisibility(View.VISIBLE);
    }
}
