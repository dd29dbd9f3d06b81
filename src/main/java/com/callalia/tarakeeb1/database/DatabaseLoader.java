package com.callalia.tarakeeb1.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.Question;
import com.callalia.tarakeeb1.Answer;
import com.callalia.tarakeeb1.Quiz;
import com.callalia.tarakeeb1.User.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies the bundled SQLite database from assets into the app's databases directory when needed.
 * It then loads groups, levels and questions into GroupDatabase on a background thread.
 */
public class DatabaseLoader {

    private String dbPath;
    private String dbDirectory;
    private LoadCallback loadCallback;
    private Activity activity;

    public enum LoadError {
        NOT_ENOUGH_SPACE,
        LOADING_FAILED
    }

    public interface LoadCallback {
        void onLoaded();

        void onError(LoadError error);
    }

    public DatabaseLoader(Activity context, LoadCallback callback) {
        this.dbDirectory = "databases/";
        this.dbPath = context.getFilesDir().getPath();
        // Takes the parent of the files directory: /data/data/pkg/files becomes
        // /data/data/pkg/databases/. The trailing slash matters because the file name is appended
        // directly, and dbDirectory doubles as the asset folder.
        this.dbPath = dbPath.substring(0, dbPath.lastIndexOf("/")) + "/" + dbDirectory;
        Log.d("DatabaseLoader", "database path = " + dbPath);
        this.loadCallback = callback;

        activity = context;
    }

    public void start() {
        DatabaseCopyHelper helper = new DatabaseCopyHelper(activity);
        new Thread(helper).start();
    }

    private class DatabaseCopyHelper extends SQLiteOpenHelper implements Runnable {
        private SQLiteDatabase database;
        private Activity activity;

        /**
         * Only the helper's close() is used. The file is copied in rather than created, so
         * onCreate and onUpgrade have nothing to do.
         */
        DatabaseCopyHelper(Activity activity) {
            // 1 is the database version
            super(activity, "tarakeebDb.db", null, 1);
            this.activity = activity;
        }

        @Override
        public void run() {
            // runs in background, errors are reported back on the UI thread
            User user = AppCommon.getUser(activity);
            GroupDatabase database = GroupDatabase.getInstance(activity);

            try {
                // Order matters: the file must be in place before it is opened, and loadGroups
                // queries the opened database.
                prepareDatabase(activity);
                openDatabase();
                loadGroups(database, user.getSolvedLevel(), user.getSolvedQuestions());
            } catch (StorageFullException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onError(LoadError.NOT_ENOUGH_SPACE);
                    }
                });
                return;
            } catch (InvalidDataException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onError(LoadError.LOADING_FAILED);
                    }
                });
                return;
            } catch (SQLiteException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onError(LoadError.LOADING_FAILED);
                    }
                });
                return;
            } finally {
                // close the db
                close();
            }

            // Reached only on success, after close(). Like onError, it is posted to the UI thread.
            // Other runtime exceptions end the thread with no callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCallback.onLoaded();
                }
            });
        }

        @Override
        public synchronized void close() {
            // database stays null when openDatabase failed, so only an opened handle is closed.
            if (database != null) {
                database.close();
            }

            super.close();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        // copies the db from the assets unless an identical copy is already in the directory
        private void prepareDatabase(Context context) throws InvalidDataException,
                StorageFullException {
            // if the db is already in the directory
            if (databaseExists(dbPath + "tarakeebDb.db")) {
                // check if the db in the assets differs from it
                boolean allOk;
                // An IOException during the comparison is reported as invalid data, not as a full
                // disk.
                try {
                    allOk = assetsMatch(context,
                            dbPath + "tarakeebDb.db",
                            dbDirectory + "tarakeebDb.db");
                } catch (IOException e) {
                    Log.d("DatabaseLoader", e.getMessage());
                    throw new InvalidDataException();
                }
                // allOk means both files are identical
                // so prepareDatabase can finish
                if (allOk) {
                    return;
                }
            }

            // otherwise the db is missing or outdated, so we copy the db from assets
            try {
                // Overwrites the file in place, because FileOutputStream truncates any existing
                // copy.
                copyAsset(context, dbPath + "tarakeebDb.db", dbDirectory + "tarakeebDb.db");
            } catch (IOException e) {
                throw new StorageFullException();
            }
        }

        // this function copies the asset db to the given path
        private void copyAsset(Context context, String path, String assetPath) throws IOException {
            // first get a stream to read the asset file
            InputStream is = context.getAssets().open(assetPath);
            // then open a file output stream for the destination, making its folder first
            new File(dbPath).mkdirs();
            OutputStream os = new FileOutputStream(path);

            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                os.flush();
            } finally {
                os.close();
                is.close();
            }
        }

        // this function checks if the db file exists and we can use it
        // we not here only check if the file is already there but we open the file and make sure we can use it
        private boolean databaseExists(String path) {
            // defining a db handle and opening the db at the given path
            SQLiteDatabase db = null;
            try {
                // Opening read-only never creates a file, so a missing or non-SQLite file throws
                // and counts as absent.
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                // error no db
                return false;
            }

            if (db != null) { // the db could be opened, close it again
                db.close();
            }

            return (db != null);
        }


        // we don't just compare the title and ver that's not enough, because you can have a different db version but same ver
        private boolean assetsMatch(Context context, String path, String assetPath) throws
                IOException {
            InputStream is = context.getAssets().open(assetPath);
            FileInputStream fis = new FileInputStream(path);

            // we need to comp the content byte by byte not to correct text..(binary files are kind of complex)
            ReadableByteChannel assetChannel = Channels.newChannel(is);
            ReadableByteChannel directoryChannel = Channels.newChannel(fis);

            // Each file gets its own 1024-byte buffer, since the two channels may return different
            // counts per read.
            ByteBuffer assetBuffer = ByteBuffer.allocateDirect(1024);
            ByteBuffer directoryBuffer = ByteBuffer.allocateDirect(1024);

            try {
                int assetSize;
                int directorySize;

                while (true) {
                    assetSize = assetChannel.read(assetBuffer);
                    directorySize = directoryChannel.read(directoryBuffer);

                    // to put the pointer at the beginning
                    assetBuffer.flip();
                    directoryBuffer.flip();

                    // Only as many bytes as both buffers hold are compared, bytes left from earlier
                    // reads included: with 1024 in the asset's buffer and 512 in the file's, 512
                    // are compared.
                    for (int i = 0, size = Math.min(assetBuffer.remaining(),
                            directoryBuffer.remaining()); i < size; i++) {
                        if (assetBuffer.get() != directoryBuffer.get()) {
                            return false;
                        }
                    }

                    // Stops once both files have ended, or once one has ended while the other still
                    // holds bytes that nothing can match. The check below tells a true tie from one
                    // file ending early.
                    if ((assetSize == -1 && (directorySize == -1 || directoryBuffer.hasRemaining()))
                            || (directorySize == -1 && assetBuffer.hasRemaining())) {
                        break;
                    }

                    // compact moves the uncompared bytes to the front, so the longer read's
                    // remainder is checked against the other file's next bytes.
                    assetBuffer.compact();
                    directoryBuffer.compact();
                }

                // both files ended together only if both reads returned -1 and no byte is left
                // uncompared
                return (assetSize == directorySize && !assetBuffer.hasRemaining()
                        && !directoryBuffer.hasRemaining());
            } finally {
                is.close();
                fis.close();
            }
        }

        // this function opens the database
        private void openDatabase() {
            // Read-only, and throws SQLiteException if the file can't be opened.
            this.database = SQLiteDatabase.openDatabase(dbPath + "tarakeebDb.db", null,
                    SQLiteDatabase.OPEN_READONLY);
        }

        // this function make sure i load all the db structure
        private void loadGroups(GroupDatabase groupDatabase, int solvedLevel,
                                List<Boolean> solvedQuestion) throws
                InvalidDataException {
            // we will work with cursors only cursors are the resource for table and they have certain functions that can be done on them
            // define cursor
            Cursor cursor;

            String[] groupsColumns = new String[]{"_id", "name"};
            // give null bec we go over all the groups

            // every time we start loading, we load all the groups
            String selection = null;
            String selectionArgs[] = null; // we dont have those we will use in the where
            String groupBy = null;
            String having = null; // each of them for filtering
            String orderBy = "_id ASC"; // this will do the order by

            // Groups are appended to the singleton, so a second load without clearGroups adds
            // every group again.
            cursor = database.query("Groups", groupsColumns, selection, selectionArgs, groupBy,
                    having, orderBy);
            Log.d("DatabaseLoader", "Groups count = " + cursor.getCount());
            // to get first row
            cursor.moveToFirst();

            for (int i = 0, size = cursor.getCount(); i < size; i++) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // i is the row position in _id order, passed alongside the database id.
                Quiz newGroup = new Quiz(id, i, name, false);

                boolean finish = loadLevels(newGroup, solvedLevel, solvedQuestion);

                newGroup.setFinished(finish);
                groupDatabase.addGroup(newGroup); // we added the new group and now to the next row

                // to get the next row
                cursor.moveToNext();
            }

            cursor.close();
        }

        // this function load the info of the levels inside the groups
        private boolean loadLevels(Quiz newGroup, int solvedLevel,
                                   List<Boolean> solvedQuestion) throws
                InvalidDataException {
            Cursor cursor;
            String[] levelsColumns = new String[]{"_id", "name"};

            // here we want to demonstrate that we want only the levels from that group
            String selection = "group_id = " + newGroup.getId();
            String selectionArgs[] = null;
            String groupBy = null;
            String having = null;
            String orderBy = "_id ASC";

            cursor = database.query("Levels", levelsColumns, selection, selectionArgs, groupBy,
                    having, orderBy);
            cursor.moveToFirst();

            boolean isGroupFinished = true;
            int levelCount = cursor.getCount();
            for (int i = 0; i < levelCount; i++) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // this if part to mark the completed levels, all levels before the solved levels
                // will be completed, and the rest will need to be gone through again
                boolean isLevelCompleted = id <= solvedLevel;

                Question newLevel = new Question(id, i, name, isLevelCompleted);

                // if the level is in the 'already completed' status, means that all it's
                // questions has been solved
                if (isLevelCompleted) {
                    // Seven flags, so loadQuestions can index any question a level is allowed to
                    // hold.
                    Boolean[] trueQuestions = new Boolean[7];

                    // set to all true
                    Arrays.fill(trueQuestions, Boolean.TRUE);
                    loadQuestions(newLevel, new ArrayList<>(Arrays.asList(trueQuestions)));
                }
                // level is in current level processing, load questions from solvedQuestions
                // which means some of the questions has been solved
                else {
                    // With solvedLevel 4, only the level with id 5 uses the saved flags. Ids 6 and
                    // up load all false.
                    if (id == solvedLevel + 1) {
                        loadQuestions(newLevel, solvedQuestion);
                    } else {
                        Boolean[] falseQuestions = new Boolean[7];

                        // set to all false
                        Arrays.fill(falseQuestions, Boolean.FALSE);
                        loadQuestions(newLevel, new ArrayList<>(Arrays.asList(falseQuestions)));
                    }
                    // if the level is not finished, whole group not finished too
                    isGroupFinished = false;
                }

                newGroup.addQuestion(newLevel);

                // to get the next row
                cursor.moveToNext();
            }

            cursor.close();

            return isGroupFinished;
        }

        // this function loads all the questions of the level
        private void loadQuestions(Question level, List<Boolean> solvedQuestions) throws
                InvalidDataException {
            // we now work with level_id !
            Cursor cursor;
            String[] questionColumns = new String[]{"_id", "parts", "question"};

            // here we want to demonstrate that we want only the questions from that level
            String selection = "level_id = " + level.getId();
            String selectionArgs[] = null;
            String groupBy = null;
            String having = null;
            String orderBy = "_id ASC";

            cursor = database.query("Questions", questionColumns, selection, selectionArgs,
                    groupBy, having,
                    orderBy);
            // Checked before reading rows, so a level over the limit fails the whole load with
            // LOADING_FAILED.
            int size = cursor.getCount();
            cursor.moveToFirst();

            // a level can't hold more questions than the 7 tracked solved questions
            if (size > 7 || size < 0) {
                throw new InvalidDataException();
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String parts = cursor.getString(cursor.getColumnIndex("parts"));
                String question = cursor.getString(cursor.getColumnIndex("question"));
                // Flag i belongs to the i-th question in _id order, so renumbering questions
                // changes which one a saved flag marks. A null flag fails on unboxing.
                boolean isQuestionSolved = solvedQuestions.get(i);

                Answer answer = new Answer(id, i, question, parts, isQuestionSolved);

                level.addAnswer(answer);

                // to get the next row
                cursor.moveToNext();
            }

            cursor.close();
        }

        class InvalidDataException extends Exception {
        }

        class StorageFullException extends Exception {
        }
    }
}
