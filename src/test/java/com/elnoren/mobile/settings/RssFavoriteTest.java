package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.rss.RssFavoriteTask;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.document.RssFavoriteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** My favourites: a kept article is listed and opens from the stored copy; none kept says so. */
@RunWith(RobolectricTestRunner.class)
public class RssFavoriteTest {
    private RssFavoriteDao favorites;

    @Before
    public void setUp() {
        UserInfo user = new UserInfo();
        user.setId("601");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        favorites = RssFavoriteDao.getInstance(RuntimeEnvironment.getApplication(), "601");
        // The DAO outlives a test (one per owner, process-wide): start with no favourites.
        favorites.clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens 文章收藏 from the Mine tab, sees the one kept article by its title and taps it. */
    private RssFavoriteActivity tapKeptArticle(String title) throws Exception {
        RssFavoriteActivity activity = Robolectric.buildActivity(RssFavoriteActivity.class, MineTabRows.tap("文章收藏", RssFavoriteActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lvRssChannelContent);
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        return activity;
    }

    /** J79: 文章收藏 on the Mine tab lists a kept article, which opens from the stored copy. */
    @Test
    public void keptArticleIsListedAndOpensFromTheStoredCopy() throws Exception {
        RssFavoriteInfo info = new RssFavoriteInfo();
        info.setNewsId("n1");
        info.setTitle("New phones");
        info.setSource("Tech Daily");
        info.setArticle("<p>All about phones</p>");
        info.setDetailUrl("http://news.example/1");
        RssFavoriteTask keep = new RssFavoriteTask(favorites, true);
        keep.execute(info);
        await(() -> favorites.exists("n1"));

        RssFavoriteActivity activity = tapKeptArticle("New phones");
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssChannelContentReadActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getBooleanExtra("favorite", false));
        RssChannelContentReadActivity reader = Robolectric.buildActivity(RssChannelContentReadActivity.class, read).setup().get();
        assertEquals("New phones", ((TextView) reader.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** J79: 收藏 on an article lists it under 文章收藏, where it opens its page; 取消收藏 there takes it out. */
    @Test
    public void articleKeptFromItsScreenIsListedAndUndoRemovesIt() throws Exception {
        Intent fromChannelRow = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentReadActivity.class)
                .putExtra("id", "i1").putExtra("title", "New phones").putExtra("link", "http://news.example/1");
        Button keep = Robolectric.buildActivity(RssChannelContentReadActivity.class, fromChannelRow).setup().get().findViewById(R.id.btnRight);
        assertEquals("收藏", keep.getText().toString());
        keep.performClick();
        await(() -> "取消收藏".equals(keep.getText().toString()));

        RssFavoriteActivity activity = tapKeptArticle("New phones");
        RssChannelContentReadActivity reader = Robolectric.buildActivity(RssChannelContentReadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("http://news.example/1", shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());
        Button undo = reader.findViewById(R.id.btnRight);
        undo.performClick();
        await(() -> "收藏".equals(undo.getText().toString()));

        RssFavoriteActivity again = Robolectric.buildActivity(RssFavoriteActivity.class, MineTabRows.tap("文章收藏", RssFavoriteActivity.class)).setup().get();
        await(() -> again.findViewById(R.id.pbRssChannelContentWait).getVisibility() == View.GONE); // the load has ended
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_no_content).getVisibility());
    }

    /** Taking another user off a kept article leaves it kept for its owner. */
    @Test
    public void removingAnotherOwnerKeepsTheArticle() {
        RssFavoriteInfo info = new RssFavoriteInfo();
        info.setNewsId("n2");
        favorites.save(info);
        assertTrue(favorites.removeOwner("n2", "602"));
        assertTrue(favorites.exists("n2"));
    }

    @Test
    public void noFavoritesShowsTheEmptyView() throws Exception {
        RssFavoriteActivity activity = Robolectric.buildActivity(RssFavoriteActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.pbRssChannelContentWait).getVisibility() == View.GONE); // the load has ended
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_no_content).getVisibility());
        assertEquals(activity.getString(R.string.message_no_favorite), ShadowToast.getTextOfLatestToast());
    }
}
