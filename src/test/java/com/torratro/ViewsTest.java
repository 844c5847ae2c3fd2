/*
 * Robolectric tests that drive the app's views and helpers directly: the full-screen ad activity's
 * close delay, its scroll-versus-tap handling and its link routing; the one screen-view hit an
 * activity start sends to the shared tracker; avatar loading into the memory and disk caches; the
 * disk cache's save, clear and size rules; answer-count wording, escaping and compact names; the
 * three list adapters; and a font view, an oval view and the thread pool. Each test builds its own
 * activities or views on the app context, and the avatar test also uses the base class's call,
 * signIn and waitFor helpers.
 */
package com.torratro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adnetwork.NativeTeaserAd;
import com.google.android.gms.analytics.Tracker;
import com.torratro.api.model.AdsQuestion;
import com.torratro.api.model.Answer;
import com.torratro.api.model.Moderation;
import com.torratro.api.model.Question;
import com.torratro.ui.ShapeView;
import com.torratro.ui.adapter.AnswerListAdapter;
import com.torratro.ui.adapter.ModerationListAdapter;
import com.torratro.ui.adapter.QuestionListAdapter;
import com.torratro.ui.fonts.PicsTextView;
import com.torratro.ui.layout.QuestionLayout;
import com.torratro.util.CacheDirHelper;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.ImageUtil;
import com.torratro.util.TextUtil;
import com.torratro.util.ThreadPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Full-screen ad, analytics, avatars, texts, list adapters, small views. */
public class ViewsTest extends ServerTestBase {

    /**
     * Builds and starts a fresh ad activity (setup runs create, start and resume) from three
     * extras: the page to load, the address a tap opens, and a delay of 2000 ms that the first
     * scenario waits out before close works. Each scenario needs its own instance because each
     * earlier one ends finishing.
     */
    private FullscreenPopupAdsActivity ad() {
        Intent intent = new Intent().putExtra("url", "http://ads.example/teaser.html")
                .putExtra("clickUrl", "http://ads.example/click").putExtra("delay", 2000);
        return Robolectric.buildActivity(FullscreenPopupAdsActivity.class, intent).setup().get();
    }

    /**
     * Sends one touch at (x, y) through dispatchTouchEvent, so the view's own touch handling runs.
     * Down and up both use the current uptime, and the checks below vary only the position.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void fullscreenAdClosesAfterDelayAndOpensClicks() {
        // A tap on close before the delay has passed is ignored. Advancing the main looper by
        // exactly 2 s runs the delayed work that sets the close icon, and only after that does a
        // second tap finish the activity.
        FullscreenPopupAdsActivity screen = ad();
        WebView web = (WebView) screen.findViewById(R.id.ads_web_view);
        assertEquals("http://ads.example/teaser.html", shadowOf(web).getLastLoadedUrl());
        ImageView close = (ImageView) screen.findViewById(R.id.ads_close);
        close.performClick();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.icon_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        close.performClick();
        assertTrue(screen.isFinishing());

        FullscreenPopupAdsActivity scrolled = ad();
        web = (WebView) scrolled.findViewById(R.id.ads_web_view);
        // A 30 px vertical move between down and up (y 200 to 230) opens nothing. A move of 10 px
        // across and 5 px down (100,200 to 110,205) counts as a tap: it starts a view of clickUrl
        // and finishes the ad.
        touch(web, MotionEvent.ACTION_DOWN, 100, 200);
        touch(web, MotionEvent.ACTION_UP, 100, 230);
        assertFalse(scrolled.isFinishing());
        touch(web, MotionEvent.ACTION_DOWN, 100, 200);
        touch(web, MotionEvent.ACTION_UP, 110, 205);
        assertEquals("http://ads.example/click", shadowOf(scrolled).getNextStartedActivity().getDataString());
        assertTrue(scrolled.isFinishing());

        FullscreenPopupAdsActivity linked = ad();
        web = (WebView) linked.findViewById(R.id.ads_web_view);
        // Links inside the page: about:blank stays in the WebView, because false means the load is
        // not overridden. The https address is instead handed to an ACTION_VIEW intent, and the ad
        // closes.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(linked).getNextStartedActivity().getAction());
        assertTrue(linked.isFinishing());
    }

    @Test
    public void everyScreenStartSendsItsScreenView() {
        // getTracker must return the same instance on each call; otherwise the hit the screen
        // sends would land on a different tracker from the one counted here.
        Tracker tracker = ((AMApplication) app).getTracker(AMApplication.TrackerName.GLOBAL_TRACKER);
        assertSame(tracker, ((AMApplication) app).getTracker(AMApplication.TrackerName.GLOBAL_TRACKER));
        // Counting from the current size keeps hits sent by earlier activities in the same run out
        // of the check.
        int sent = tracker.sentHits.size();

        // Starting the top-users screen must add exactly one hit: a screenview (&t) whose screen
        // name (&cd) is "[Screen] Top Users".
        Robolectric.buildActivity(TopUsersScreenActivity.class).setup();

        assertEquals(sent + 1, tracker.sentHits.size());
        assertEquals("[Screen] Top Users", tracker.sentHits.get(sent).get("&cd"));
        assertEquals("screenview", tracker.sentHits.get(sent).get("&t"));
    }

    @Test
    public void avatarIsDownloadedShownAndCached() throws Exception {
        // Once user 5 has asked one question and is signed in, My Questions has a single row. The
        // list fills in the background, so waitFor blocks until that row exists.
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Вопрос");
        signIn(5, "Борис", false, false);
        final MyQuestionsListScreenActivity screen =
                Robolectric.buildActivity(MyQuestionsListScreenActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        // The avatar URL is taken from the question item itself, because it is the key both caches
        // are checked under.
        String url = ((Question) list.getAdapter().getItem(0)).getAvatarURL();
        final ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.question_item_avatar);

        // The image arrives in the background, and until then the row's BitmapDrawable holds no
        // bitmap.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
        // After loading, the very same Bitmap object sits in the memory cache and on the
        // ImageView, and a file stored under the URL lets ImageUtil.load rebuild it from disk.
        assertNotNull(CurrentUserUtil.imageCache.getCachedImage(url));
        assertSame(CurrentUserUtil.imageCache.getCachedImage(url), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        assertNotNull(ImageUtil.findByName(app, url));
        assertNotNull(ImageUtil.load(app, url));
    }

    @Test
    public void imageDiskCacheRules() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // save returns the path of the file it wrote. The full URL, query string included, is the
        // name findByName looks the file up by.
        String path = ImageUtil.save(app, bitmap, "http://host/a.png?email=x");
        assertEquals(path, ImageUtil.findByName(app, "http://host/a.png?email=x").getPath());
        // A null bitmap writes nothing and gives null, so nothing can be found under its name.
        assertNull(ImageUtil.save(app, null, "none"));
        assertNull(ImageUtil.findByName(app, "none"));
        // clear deletes the entry for one URL, after which load gives null rather than throwing.
        ImageUtil.clear(app, "http://host/a.png?email=x");
        assertNull(ImageUtil.load(app, "http://host/a.png?email=x"));

        // With only one 4x4 bitmap stored, clearCacheIfNeeded leaves the folder alone. Once a file
        // of exactly MAX_ALLOWED_CACHE_SIZE bytes is added, the total passes the limit and the
        // whole image folder is deleted.
        File folder = new File(CacheDirHelper.getCacheDir(app), ImageUtil.IMAGE_DIR);
        ImageUtil.save(app, bitmap, "small");
        ImageUtil.clearCacheIfNeeded(app);
        assertTrue(folder.exists());
        // setLength makes the file that long without writing its bytes, so the test reaches the
        // size limit quickly.
        RandomAccessFile big = new RandomAccessFile(new File(folder, "big"), "rw");
        big.setLength(ImageUtil.MAX_ALLOWED_CACHE_SIZE);
        big.close();
        ImageUtil.clearCacheIfNeeded(app);
        assertFalse(folder.exists());
    }

    @Test
    public void textRules() {
        // The default locale is saved and put back in finally, so later tests in the same JVM do
        // not run in Russian.
        Locale locale = Locale.getDefault();
        try {
            // Both the JVM locale and Robolectric's resource qualifiers are switched, so the
            // plural rules and the strings they pick are both Russian.
            Locale.setDefault(new Locale("ru"));
            RuntimeEnvironment.setQualifiers("ru");
            StringBuilder endings = new StringBuilder();
            // These counts cover every Russian plural form. 1, 21 and 101 take "ответ"; 2, 4 and
            // 22 take "ответа"; 0, 5, 11, 12, 14, 20, 25, 111 and 112 take "ответов". The last
            // group shows that numbers ending in 11 to 14 take the "many" form even though they
            // end in 1 to 4.
            for (int n : new int[]{0, 1, 2, 4, 5, 11, 12, 14, 20, 21, 22, 25, 101, 111, 112}) {
                endings.append(n).append(' ').append(TextUtil.generateCorrectAnswersText(app, n)).append(", ");
            }
            assertEquals("0 ответов, 1 ответ, 2 ответа, 4 ответа, 5 ответов, 11 ответов, 12 ответов, 14 ответов, "
                    + "20 ответов, 21 ответ, 22 ответа, 25 ответов, 101 ответ, 111 ответов, 112 ответов, ", endings.toString());

            // English has only a singular and a plural: 1 gives the singular, while 2 and 21 give
            // the plural, unlike Russian, where 21 takes the singular.
            Locale.setDefault(Locale.ENGLISH);
            RuntimeEnvironment.setQualifiers("en");
            assertEquals("answer", TextUtil.generateCorrectAnswersText(app, 1));
            assertEquals("answers", TextUtil.generateCorrectAnswersText(app, 21));
            assertEquals("answers", TextUtil.generateCorrectAnswersText(app, 2));
        } finally {
            Locale.setDefault(locale);
        }

        // Escaping maps <, >, ', " and & to entities, and unescaping restores the exact input.
        // Text with no entities comes back unchanged, and null passes through as null.
        String escaped = TextUtil.replaceAllToSpecialSymbols("<a href='x'>\"&\"</a>");
        assertEquals("&lt;a href=&apos;x&apos;&gt;&quot;&amp;&quot;&lt;/a&gt;", escaped);
        assertEquals("<a href='x'>\"&\"</a>", TextUtil.replaceAllFromSpecialSymbols(escaped));
        assertEquals("plain", TextUtil.replaceAllFromSpecialSymbols("plain"));
        assertNull(TextUtil.replaceAllFromSpecialSymbols(null));

        // A compact name is the first name, a space, the first letter of the last name and a dot.
        // An empty last name leaves the first name alone, and a null first name gives an empty
        // string even when a last name is present.
        assertEquals("Анна И.", TextUtil.getCompactUsername("Анна", "Иванова"));
        assertEquals("Анна", TextUtil.getCompactUsername("Анна", ""));
        assertEquals("", TextUtil.getCompactUsername(null, "Иванова"));
    }

    /**
     * Fills the two fields the question rows show; an answersCount of 3 is what produces the "3
     * answers" label below. Taking the instance as an argument lets the same helper fill an
     * AdsQuestion.
     */
    private static Question question(String text, Question question) {
        question.text = text;
        question.answersCount = 3L;
        return question;
    }

    /**
     * Reads the row's count label, or gives "hidden" when the label is not VISIBLE, so the
     * compact-mode check is a single string comparison.
     */
    private static String count(View row) {
        TextView count = (TextView) row.findViewById(R.id.question_item_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "hidden";
    }

    @Test
    public void listAdaptersShowAdsCompactRowsAndTheHeader() {
        AdsQuestion ads = (AdsQuestion) question("Реклама", new AdsQuestion());
        ads.nativeTeaserAd = new NativeTeaserAd();
        QuestionListAdapter questions = new QuestionListAdapter(app);
        questions.addData(Arrays.asList(question("Вопрос", new Question()), ads));
        ListView list = new ListView(app);

        // The ordinary row shows the count with the English plural. The ad row shows "Promoted" in
        // the same label, and getView registers that row with the ad.
        assertEquals("3 answers", count(questions.getView(0, null, list)));
        View adRow = questions.getView(1, null, list);
        assertEquals("Promoted", count(adRow));
        assertSame(adRow, ads.nativeTeaserAd.getRegisteredView());
        // Asked again with no convertView, the adapter hands back the same view for the ad row, so
        // the view registered with the ad stays the one on screen.
        assertSame(adRow, questions.getView(1, null, list));
        // Compact mode hides the count label of ordinary rows.
        questions.setCompactMode(true);
        assertEquals("hidden", count(questions.getView(0, null, list)));

        QuestionLayout header = new QuestionLayout(app);
        AnswerListAdapter answers = new AnswerListAdapter(app, header);
        Answer first = new Answer();
        first.text = "Первый";
        Answer second = new Answer();
        second.text = "Второй";
        answers.addData(Arrays.asList(first, second));
        // The answer adapter puts the header at position 0. Two answers therefore give a count of
        // 3, item 0 is null and its view is the header itself, and each answer is shifted down by
        // one (position 2 is the second answer).
        assertEquals(3, answers.getCount());
        assertNull(answers.getItem(0));
        assertSame(header, answers.getView(0, null, list));
        assertSame(second, answers.getItem(2));
        // Even when the header is passed as convertView, position 2 yields a row showing the
        // second answer's text.
        TextView text = (TextView) answers.getView(2, header, list).findViewById(R.id.question_item_text);
        assertEquals("Второй", text.getText().toString());

        Moderation noText = new Moderation();
        noText.name = "Анна";
        ModerationListAdapter moderations = new ModerationListAdapter(app);
        moderations.addData(Arrays.asList(noText));
        text = (TextView) moderations.getView(0, null, list).findViewById(R.id.question_item_text);
        // A moderation with a name but no text renders as the name followed by a space, so a null
        // text adds nothing after the separator.
        assertEquals("Анна ", text.getText().toString());
        // An answer with no text shows an empty string rather than "null". It lands at position 3
        // because the header takes position 0.
        answers.addData(Arrays.asList(new Answer()));
        text = (TextView) answers.getView(3, null, list).findViewById(R.id.question_item_text);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void smallViewsAndThreadPool() throws Exception {
        // Creating a PicsTextView loads the shared static font, and the instance uses that very
        // Typeface. The asset must also load directly by its path.
        PicsTextView pics = new PicsTextView(app);
        assertNotNull(PicsTextView.font);
        assertSame(PicsTextView.font, pics.getTypeface());
        assertNotNull(Typeface.createFromAsset(app.getAssets(), "fonts/pics.ttf"));

        // Robolectric's legacy graphics draw no pixels, so the oval is checked as it is set up.
        ShapeView shape = new ShapeView(app);
        shape.draw(new Canvas(Bitmap.createBitmap(320, 70, Bitmap.Config.ARGB_8888)));
        ShapeDrawable oval = ReflectionHelpers.getField(shape, "mDrawable");
        assertTrue(oval.getShape() instanceof OvalShape);
        // The oval's bounds are checked as (10, 10, 310, 60), which is 10 px inside the 320x70
        // canvas on every side.
        assertEquals(new Rect(10, 10, 310, 60), oval.getBounds());
        assertEquals(-9130973, oval.getPaint().getColor());

        // Seven tasks each count the latch down once. All seven must run within 5 seconds, or the
        // await returns false and the test fails.
        final CountDownLatch done = new CountDownLatch(7);
        for (int i = 0; i < 7; i++) ThreadPool.getInstance().start(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
