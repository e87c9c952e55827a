/*
 * Tests the screen that shows a borrowing list passed to it as the "pcInfo" extra. One test
 * follows a row click to the web viewer it starts and checks that viewer's title and loaded URL.
 * The other two make the screen visible so real layout runs: one taps the done button, and one
 * compares the list's bottom edge with the content area's bottom.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.PersonalCenterInfo;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J93: the borrowing list handed over by the account screen, and the lending page a row opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /**
     * Sets only the display name and lending URL, the two fields these tests read back on screen
     * or in the viewer.
     */
    private static PersonalCenterInfo info(String name, String url) {
        PersonalCenterInfo info = new PersonalCenterInfo();
        info.setShowName(name);
        info.setOpaclendurl(url);
        return info;
    }

    @Test
    public void rowOpensItsLendingPage() {
        ArrayList<PersonalCenterInfo> infos = new ArrayList<PersonalCenterInfo>();
        infos.add(info("Central library", "http://127.0.0.1/opac/lend?lib=1"));
        infos.add(info("Law library", "http://127.0.0.1/opac/lend?lib=2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenter.class).putExtra("pcInfo", infos);
        PersonalCenter center = Robolectric.buildActivity(PersonalCenter.class, intent).setup().get();

        ListView list = center.findViewById(R.id.lvContent);
        // Robolectric does not lay out list rows by itself, so this builds the child views that
        // getChildAt(1) reads next.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("Law library", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        // Clicking the second row, index 1, should open the page for "Law library" and its "lib=2"
        // URL, not the first row's.
        shadowOf(list).performItemClick(1);

        Intent opened = shadowOf(center).getNextStartedActivity();
        assertEquals(BorrowingInformationWebViewer.class.getName(), opened.getComponent().getClassName());
        // The viewer is built from the exact intent the list started, so its title and URL can
        // only come from that intent's extras.
        BorrowingInformationWebViewer viewer = Robolectric.buildActivity(BorrowingInformationWebViewer.class, opened).setup().get();
        assertEquals("Law library", viewer.getTitle().toString());
        // The WebView is expected to be the first child of the viewer's content frame.
        WebView page = (WebView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/opac/lend?lib=2", shadowOf(page).getLastLoadedUrl());
    }

    /** Its done button leaves the list (it was 0 px high). */
    @Test
    public void doneButtonLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenter.class).putExtra("pcInfo", new ArrayList<PersonalCenterInfo>());
        // visible() attaches the window and runs layout, so the button has a size and position
        // that the tap can hit.
        PersonalCenter center = Robolectric.buildActivity(PersonalCenter.class, intent).setup().visible().get();
        com.elnoren.mobile.group.GroupTestSupport.tap(center.findViewById(R.id.btnDone));
        assertTrue(center.isFinishing());
    }

    /** J93: the borrowing list reaches the title at the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void borrowingListReachesTheScreensFoot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenter.class).putExtra("pcInfo", new ArrayList<PersonalCenterInfo>());
        PersonalCenter center = Robolectric.buildActivity(PersonalCenter.class, intent).setup().visible().get();
        android.view.View list = center.findViewById(R.id.lvContent), screen = center.findViewById(android.R.id.content);
        // Each array receives the window x and y coordinates of one view; only the y values, index
        // 1, are compared.
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The content area's bottom must equal the list's bottom plus one title height. For
        // example, with the content at y 24 and 616 px high, the bottom is 640; with a 48 px
        // title, the list must end at 592.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + center.findViewById(R.id.tvTitle).getHeight());
    }
}
