/*
 * Drives the launcher screen under Robolectric and checks what its loading leaves behind: the
 * copied database file, the groups held by the GroupDatabase singleton, and either the next screen
 * or an error dialog. Each test first calls TestSupport.resetState so that groups and app state
 * left in statics by an earlier test cannot leak in. The splash is started from the package's
 * launch intent, and the test then polls the main looper through TestSupport helpers until the
 * splash starts an activity or shows its dialog. The private load helper runs DatabaseLoader on a
 * bare host activity, so later runs can be checked without the splash.
 */
package com.callalia.tarakeeb1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.database.DatabaseLoader;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.dialogs.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetState();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchPlaysLogoCopiesDatabaseLoadsGroupsAndOpensIntro() throws Exception {
        // Resolving the launch intent also checks that the manifest makes the splash the launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash =
                Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // The two-minute ceiling covers the logo and the copy running on background threads;
        // awaitStarted fails the test if nothing has been started by then.
        Intent next = TestSupport.awaitStarted(splash, 120000);

        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((ImageView) splash.findViewById(R.id.logoImageView)).getDrawable()
                instanceof GifDrawable);
        assertEquals(app.getString(R.string.splash_text),
                ((TextView) splash.findViewById(R.id.splashTextView)).getText().toString());
        // The copy on disk must match the bundled asset byte for byte.
        assertArrayEquals(assetBytes(), Files.readAllBytes(databaseFile().toPath()));
        GroupDatabase groups = GroupDatabase.getInstance(app);
        // Three groups, and a last question with id 8 and four answers, show that the groups were
        // read from the copied asset.
        assertEquals(3, groups.getGroupCount());
        Question first = groups.getGroup(0).getQuestion(0);
        assertEquals("ملك الغابة", first.getAnswer(0).getClue());
        // The '#' splits an answer into its tiles; TestSupport.playToEnd taps one tile for each
        // part.
        assertEquals("أ#سد", first.getAnswer(0).getAnswerText());
        assertFalse(first.isAnswered());
        Question last = groups.getGroup(2).getQuestion(2);
        assertEquals(8, last.getId());
        assertEquals(4, last.getAnswerCount());

        // The intro is built from the very intent the splash started, as the system would do.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.start_button).getVisibility());
    }

    @Test
    public void laterRunsKeepAnIdenticalCopyReplaceAChangedOneAndApplySavedProgress()
            throws Exception {
        // Progress is saved before the first load, so both loads must apply it to the freshly read
        // groups.
        User user = AppCommon.getUser(app);
        user.setSolvedLevel(2);
        user.setSolvedQuestion(1, true);
        user.saveToLocal(app);
        load();
        File file = databaseFile();
        // A fixed modification time shows whether the second load rewrites the file, because any
        // write would change it.
        assertTrue(file.setLastModified(1000000000000L));
        // Without clearing the singleton's groups, the next load could keep the first result
        // instead of reading the database again.
        GroupDatabase.getInstance(app).clearGroups();

        load();

        assertEquals(1000000000000L, file.lastModified());
        GroupDatabase groups = GroupDatabase.getInstance(app);
        Quiz done = groups.getGroup(0);
        // As asserted here, solved level 2 finishes group 0 with all three questions correct, and
        // solved flag 1 marks only answer 1 of group 1's first question.
        assertTrue(done.isFinished());
        assertEquals(3, done.getCorrectCount());
        assertTrue(done.getQuestion(2).getAnswer(2).isAnswered());
        Quiz current = groups.getGroup(1);
        assertFalse(current.isFinished());
        assertEquals(0, current.getCorrectCount());
        Question next = current.getQuestion(0);
        assertFalse(next.getAnswer(0).isAnswered());
        assertTrue(next.getAnswer(1).isAnswered());
        assertFalse(current.getQuestion(1).getAnswer(1).isAnswered());

        SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Editing one row keeps the copy a valid database but makes its bytes differ from the
        // asset.
        copy.execSQL("UPDATE Questions SET question = 'x' WHERE _id = 1");
        copy.close();
        groups.clearGroups();
        load();
        // A copy that differs is overwritten with the asset, so the edited row is gone after the
        // load.
        assertArrayEquals(assetBytes(), Files.readAllBytes(file.toPath()));
        assertEquals("ملك الغابة", GroupDatabase.getInstance(app).getGroup(0).getQuestion(0).getAnswer(0).getClue());
    }

    @Test
    public void unwritableCopyShowsStorageErrorAndNeverOpensIntro() throws Exception {
        // A directory at the database path makes the file impossible to write, so the copy fails.
        assertTrue(databaseFile().mkdirs());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash =
                Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        TextView splashText = splash.findViewById(R.id.splashTextView);

        // The test waits for both the splash text and the loader's error dialog, which is found by
        // its tag.
        TestSupport.runUntil(() -> splashText.length() > 0 && splash.getFragmentManager()
                .findFragmentByTag("LoadDatabasePopupMessage") != null, 120000);

        MessageDialog dialog = (MessageDialog) splash.getFragmentManager()
                .findFragmentByTag("LoadDatabasePopupMessage");
        TextView message = dialog.getDialog().findViewById(R.id.message_dialog_content_text_view);
        assertEquals(app.getString(R.string.not_enough_storage), message.getText().toString());
        // No started activity and no loaded groups: the failure stops the launch before the intro.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, GroupDatabase.getInstance(app).getGroupCount());
        // OK on the error dialog is what finishes the splash.
        dialog.getDialog().findViewById(R.id.message_dialog_ok_button).performClick();
        assertTrue(splash.isFinishing());
    }

    /** Runs the question loader as the splash does and waits for its answer on the UI thread. */
    private void load() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An AtomicReference holds whatever the callback reports, "loaded", "off UI" or the
        // LoadError, because the callback may be reached from another thread.
        AtomicReference<Object> result = new AtomicReference<>();
        new DatabaseLoader(activity, new DatabaseLoader.LoadCallback() {
            @Override
            public void onLoaded() {
                // The splash opens the intro from here, so it must come on the UI thread.
                result.set(Looper.myLooper() == Looper.getMainLooper() ? "loaded" : "off UI");
            }

            @Override
            public void onError(DatabaseLoader.LoadError error) {
                result.set(error);
            }
        }).start();
        TestSupport.runUntil(() -> result.get() != null, 120000);
        // Any error or an off-thread success fails here with the reported value shown in the
        // message.
        assertEquals("loaded", result.get());
    }

    private File databaseFile() {
        // The database sits in the databases folder beside the app's files folder, under the data
        // directory.
        return new File(app.getFilesDir().getParentFile(), "databases/tarakeebDb.db");
    }

    private byte[] assetBytes() throws Exception {
        try (InputStream in = app.getAssets().open("databases/tarakeebDb.db")) {
            return in.readAllBytes();
        }
    }
}
