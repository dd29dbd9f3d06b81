package com.callalia.tarakeeb1.User;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.util.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stores the user information for the current session and stores it local and remote for future use.
 * This class purpose is to hold all user levels, records , answers ...etc and make storing and loading easy.
 */
public class User {
    /**
     * Guards the fields below for the getters and setters. syncWithRemote holds it across both
     * sync steps, so the comparison and the writes see the same local values.
     */
    @Exclude
    private final ReentrantLock lock;

    @Exclude
    private String remoteKey;
    private String name;
    private String email;
    private String imageUrl;
    /**
     * Stars stay on the device. They are excluded here, left out of toMap, and saved only through
     * UserPreferences.
     */
    @Exclude
    private int stars;
    private int solvedLevel;
    private int allowedHelps;
    private List<Boolean> solvedQuestions;
    /**
     * Records are never written remotely. setRecords and getRecords copy each entry, so no caller
     * shares this list.
     */
    @Exclude
    private List<UserRecord> records;


    /**
     * The lists must exist before reset, which clears and refills them rather than replacing them.
     */
    public User() {
        this.lock = new ReentrantLock();
        this.solvedQuestions = new ArrayList<>();
        this.records = new ArrayList<>();
        // Passing false also zeroes stars, so a new user starts with 0 stars.
        reset(false);
    }

    /**
     * Resets user data to defaults, and clears related records.
     *
     * @param keepStars if <code>false</code>, erases stars too.
     */
    @Exclude
    public void reset(boolean keepStars) {
        lock.lock();
        this.name = "";
        this.remoteKey = "";
        this.email = "";
        this.imageUrl = "";

        // -1 means no level is solved yet. updateFromUser and the loader then treat the level with
        // id 0 as the current one (solvedLevel + 1).
        this.solvedLevel = -1;
        if (!keepStars) {
            this.stars = 0;
        }

        // Exactly seven flags, one per question of the current level. copyFrom, toString and
        // syncUserProgress index 0 to 6 and throw on a shorter list.
        Boolean[] defQuestions = new Boolean[7];
        // set to all false
        Arrays.fill(defQuestions, Boolean.FALSE);
        this.solvedQuestions.clear();
        this.solvedQuestions.addAll(Arrays.asList(defQuestions));

        this.allowedHelps = 0;

        this.records.clear();
        lock.unlock();
    }

    /**
     * Copies the values of the given user to this one.
     */
    @Exclude
    public void copyFrom(User user) {
        lock.lock();
        this.remoteKey = user.remoteKey;
        this.name = user.name;
        this.email = user.email;
        this.imageUrl = user.imageUrl;
        this.stars = user.stars;
        this.solvedLevel = user.solvedLevel;
        this.allowedHelps = user.allowedHelps;
        // Writes into the existing list instead of taking the source's, so the two users never
        // share it. Both lists need at least seven entries.
        for (int i = 0; i < 7; i++) {
            this.solvedQuestions.set(i, user.solvedQuestions.get(i));
        }
        this.records.clear();
        // Each record is copied, so later changes to the source's records don't reach this user.
        for (int i = 0; i < user.records.size(); i++) {
            UserRecord record = new UserRecord(user.records.get(i));
            this.records.add(record);
        }
        lock.unlock();
    }

    /**
     * Sets all solved questions to unsolved.
     */
    @Exclude
    public void clearSolvedQuestions() {
        lock.lock();
        Boolean[] defQuestions = new Boolean[7];
        // set to all false
        Arrays.fill(defQuestions, Boolean.FALSE);
        this.solvedQuestions.clear();
        this.solvedQuestions.addAll(Arrays.asList(defQuestions));
        lock.unlock();
    }

    /**
     * Read-only shape for DataSnapshot.getValue. Field names must match the keys written by toMap,
     * including the singular solvedQuestion.
     */
    @IgnoreExtraProperties
    private static class DatabaseUser {
        @Keep
        public String name;
        @Keep
        public String email;
        @Keep
        public String imageUrl;
        @Keep
        public List<Boolean> solvedQuestion;
        @Keep
        public int solvedLevel;
        @Keep
        public int allowedHelps;

        public DatabaseUser() {
            solvedQuestion = new ArrayList<>();
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();

            b.append("Name: ").append(name).append('\n');
            b.append("email: ").append(email).append('\n');
            b.append("imageUrl: ").append(imageUrl).append('\n');
            b.append("solvedLevel: ").append(solvedLevel).append('\n');
            b.append("allowedHelps: ").append(allowedHelps).append('\n');

            // Expects at least seven entries, and a null entry fails on unboxing.
            for (int i = 0; i < 7; i++) {
                b.append("solvedQuestion").append(i).append(" =")
                        .append(solvedQuestion.get(i) ? "true" : "false").append('\n');
            }

            return b.toString();
        }
    }

    /**
     * Returns object Map representation for this object as it will appear in database.
     */
    @Exclude
    private HashMap<String, Object> toMap() {
        // Keys must match DatabaseUser's fields for fromDatabase to read them back. remoteKey
        // names the node rather than being a value, and stars and records are left out.
        HashMap<String, Object> r = new HashMap<>();

        r.put("name", name);
        r.put("email", email);
        r.put("imageUrl", imageUrl);
        r.put("allowedHelps", allowedHelps);
        r.put("solvedLevel", solvedLevel);
        // The live list goes into the map, not a copy.
        r.put("solvedQuestion", solvedQuestions);

        return r;
    }

    /**
     * Creates a user from the given database result, or returns <code>null</code> if it holds no user.
     */
    public static User fromDatabase(DataSnapshot dbResult) {
        DatabaseUser dbUser = dbResult.getValue(DatabaseUser.class);

        if (dbUser == null) {
            return null;
        }

        // remoteKey stays empty and stars stay 0, because the snapshot's key is not read here and
        // stars are never stored remotely.
        User r = new User();

        r.setName(dbUser.name);
        r.setEmail(dbUser.email);
        r.setImageUrl(dbUser.imageUrl);
        r.setAllowedHelps(dbUser.allowedHelps);
        r.setSolvedLevel(dbUser.solvedLevel);

        Boolean[] defQuestions = new Boolean[7];

        // set to all false
        Arrays.fill(defQuestions, Boolean.FALSE);
        r.solvedQuestions.clear();
        r.solvedQuestions.addAll(Arrays.asList(defQuestions));

        // Remote flags overwrite from index 0 in order. Positions the remote list doesn't cover
        // stay false.
        for (int i = 0; i < dbUser.solvedQuestion.size(); i++) {
            r.solvedQuestions.set(i, dbUser.solvedQuestion.get(i));
        }

        return r;
    }

    /**
     * Saves the information of this user object to the remote server, under the users node.
     *
     * @param dbRef DatabaseReference object used to write the information.
     */
    @Exclude
    public void saveToRemote(DatabaseReference dbRef) {
        Log.d("User", "saveToRemoteUser");
        // A null reference skips the write without any error.
        if (dbRef == null) {
            return;
        }

        // Writes the whole toMap result under users/<remoteKey>. No lock is taken here, since
        // syncUserProgress calls this while already holding it, and the completion result is only
        // logged.
        dbRef.child("users")
                .child(remoteKey)
                .setValue(toMap(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError e, DatabaseReference firebase) {
                        if (e != null) {
                            Log.e("User", e.toString());
                        } else {
                            Log.i("User", "saveToRemoteUser success");
                        }
                    }
                });
    }

    /**
     * Synchronizes this object with the given remote user.
     * <br>It compares the differences between local data and remote data and chooses the most updated.
     * <br>The most recent data is saved where it is outdated, locally or remotely.
     */
    @Exclude
    public void syncWithRemote(Context context, User remoteUser, DatabaseReference dbRef) {
        Log.d("User", "syncWithRemoteServer");
        // Information is synced before progress. That step copies the local allowedHelps into
        // remoteUser, so when progress later adopts the remote side, the local helps count is
        // kept. Only this user's lock is taken, not remoteUser's.
        lock.lock();

        syncUserInformation(remoteUser, dbRef);
        syncUserProgress(context, remoteUser, dbRef);

        lock.unlock();
    }

    @Exclude
    private void syncUserInformation(User remoteUser, DatabaseReference dbRef) {
        Log.d("User", "syncUserInformation");
        // Profile fields always go from local to remote, never the other way. remoteUser is saved
        // whole, so its remote solvedLevel and solvedQuestions are written back unchanged.
        if (!isSameUser(remoteUser)) {
            // User information not the same, copy the local information and save it remotely.
            remoteUser.name = name;
            remoteUser.email = email;
            remoteUser.imageUrl = imageUrl;
            remoteUser.allowedHelps = allowedHelps;

            Log.d("User", "save remote user:\n" + remoteUser.toString());
            remoteUser.saveToRemote(dbRef);
        }
    }

    @Exclude
    private void syncUserProgress(Context context, User remoteUser, DatabaseReference dbRef) {
        Log.d("User", "syncUserProgress");
        // check user progress.
        Log.d("User", "remote solved level = " + remoteUser.solvedLevel);
        Log.d("User", "local solved level = " + solvedLevel);
        // A higher solvedLevel wins outright, whatever the question flags say.
        if (remoteUser.solvedLevel > solvedLevel) {
            // remote data is the latest
            // update and save locally
            solvedLevel = remoteUser.solvedLevel;
            // Takes remoteUser's list itself, not a copy, so both objects share it from here on.
            solvedQuestions = remoteUser.solvedQuestions;
            allowedHelps = remoteUser.allowedHelps;

            // Refreshes group and level state from the user AppCommon returns, then persists
            // locally. Stars keep the local value because they are never synced.
            GroupDatabase.getInstance(context).updateFromUser();
            UserPreferences.savePreferences(TarakeebApplication.getContext(),
                    stars, solvedLevel, allowedHelps, solvedQuestions);
        } else if (remoteUser.solvedLevel == solvedLevel) {
            // With equal levels, the side with more solved questions wins. Only counts are
            // compared: local true,true,false,... and remote false,true,true,... both count 2, so
            // nothing is saved even though the flags differ.
            int remoteTrueCount = 0;
            for (int i = 0; i < 7; i++) {
                if (remoteUser.solvedQuestions.get(i)) {
                    ++remoteTrueCount;
                }
            }

            int localTrueCount = 0;
            for (int i = 0; i < 7; i++) {
                if (solvedQuestions.get(i)) {
                    ++localTrueCount;
                }
            }

            if (remoteTrueCount > localTrueCount) {
                // remote data is the latest
                // update and save locally
                solvedLevel = remoteUser.solvedLevel;
                solvedQuestions = remoteUser.solvedQuestions;
                allowedHelps = remoteUser.allowedHelps;

                GroupDatabase.getInstance(context).updateFromUser();
                UserPreferences.savePreferences(TarakeebApplication.getContext(),
                        stars, solvedLevel, allowedHelps, solvedQuestions);
            } else if (remoteTrueCount < localTrueCount) {
                // local is the latest, save to remote
                saveToRemote(dbRef);
            }
            // if both true count is the same, both has the same information
            else {
                Log.d("User", "do nothing");
            }
        }
        // local user is further than remote, save to remote
        else {
            // Also reached when the remote user is still at -1 and local has progress.
            saveToRemote(dbRef);
        }
    }

    @Exclude
    public void loadFromLocal(Context context) {
        // Preferences are read before the lock is taken. Only stars and progress are replaced, and
        // solvedQuestions becomes the loaded user's list itself.
        User localUser = UserPreferences.loadPreferences(context);
        lock.lock();
        stars = localUser.stars;
        solvedLevel = localUser.solvedLevel;
        allowedHelps = localUser.allowedHelps;
        solvedQuestions = localUser.solvedQuestions;
        lock.unlock();
    }

    @Exclude
    public void saveToLocal(Context context) {
        lock.lock();
        // Only stars and progress are stored locally; profile fields and records are not.
        UserPreferences.savePreferences(context, stars, solvedLevel, allowedHelps, solvedQuestions);
        lock.unlock();
    }

    /**
     * Compares the given user with this and returns if this is the same user.
     * (name, email, image and allowed helps)
     */
    @Exclude
    private boolean isSameUser(User user) {
        // Compares only profile fields and allowedHelps. Stars and progress are left to
        // syncUserProgress.
        return (name.equals(user.name) && email.equals(user.email) &&
                imageUrl.equals(user.imageUrl) && allowedHelps == user.allowedHelps);
    }

    public String getName() {
        lock.lock();
        try {
            return this.name;
        } finally {
            lock.unlock();
        }
    }

    public void setName(String name) {
        lock.lock();
        this.name = name;
        lock.unlock();
    }

    public void setEmail(String email) {
        lock.lock();
        this.email = email;
        lock.unlock();
    }

    @Exclude
    public String getRemoteKey() {
        lock.lock();
        try {
            return remoteKey;
        } finally {
            lock.unlock();
        }
    }

    @Exclude
    public void setRemoteKey(String remoteKey) {
        lock.lock();
        this.remoteKey = remoteKey;
        lock.unlock();
    }

    public String getImageUrl() {
        lock.lock();
        try {
            return this.imageUrl;
        } finally {
            lock.unlock();
        }
    }

    public void setImageUrl(String imageUrl) {
        lock.lock();
        this.imageUrl = imageUrl;
        lock.unlock();
    }

    @Exclude
    public int getStars() {
        lock.lock();
        try {
            return this.stars;
        } finally {
            lock.unlock();
        }

    }

    @Exclude
    public void setStars(int stars) {
        lock.lock();
        this.stars = stars;
        // Capped above at AppCommon.maxRetries but not floored, so a negative value is stored as
        // given.
        if (this.stars > AppCommon.maxRetries) {
            this.stars = AppCommon.maxRetries;
        }
        lock.unlock();
    }

    /**
     * Adds a new number of stars to the current one, capping it to
     * <code>AppCommon.maxRetries</code>. to change the stars use a negative number in <code>num</code>.
     *
     * @param num number of stars to add.
     */
    @Exclude
    public void addStars(int num) {
        lock.lock();
        // A negative num can take stars below zero: 3 + (-5) gives -2. removeStars is the path
        // that floors at 0.
        this.stars += num;
        if (this.stars > AppCommon.maxRetries) {
            this.stars = AppCommon.maxRetries;
        }
        lock.unlock();
    }

    /**
     * Removes an amount of stars from the current number of stars.
     * If the amount of stars lower than 0, sets it to 0.
     */
    @Exclude
    public void removeStars(int num) {
        lock.lock();
        this.stars -= num;
        if (this.stars < 0) {
            this.stars = 0;
        }
        lock.unlock();
    }

    public void setSolvedLevel(int level) {
        lock.lock();
        this.solvedLevel = level;
        lock.unlock();
    }

    public int getSolvedLevel() {
        lock.lock();
        try {
            return solvedLevel;
        } finally {
            lock.unlock();
        }

    }

    @Exclude
    public void sortRecords() {
        lock.lock();
        // Uses UserRecord.compareTo, so the highest order comes first.
        Collections.sort(records);
        lock.unlock();
    }

    @Exclude
    public void clearRecords() {
        lock.lock();
        records.clear();
        lock.unlock();
    }

    @Exclude
    public void setRecords(List<UserRecord> r) {
        lock.lock();
        records.clear();
        for (UserRecord t : r) {
            records.add(new UserRecord(t));
        }
        lock.unlock();
    }

    @Exclude
    public List<UserRecord> getRecords() {
        lock.lock();
        try {
            // Returns copies of each record, so edits by the caller never reach this user.
            List<UserRecord> records = new ArrayList<UserRecord>(this.records.size());
            for (UserRecord t : this.records) {
                records.add(new UserRecord(t));
            }
            return records;
        } finally {
            lock.unlock();
        }
    }

    public void setAllowedHelps(int num) {
        lock.lock();
        this.allowedHelps = num;
        lock.unlock();
    }

    public void addAllowedHelps(int num) {
        lock.lock();
        // No upper cap. Only useAllowedHelps clamps, and only at 0: 2 helps minus 5 gives 0.
        this.allowedHelps += num;
        lock.unlock();
    }

    public void useAllowedHelps(int num) {
        lock.lock();
        this.allowedHelps -= num;
        if (this.allowedHelps < 0) {
            this.allowedHelps = 0;
        }
        lock.unlock();
    }

    public int getAllowedHelps() {
        lock.lock();
        try {
            return this.allowedHelps;
        } finally {
            lock.unlock();
        }
    }

    public List<Boolean> getSolvedQuestions() {
        lock.lock();
        try {
            // Returns a new list. Unboxing each entry means a null flag throws here.
            List<Boolean> solvedQuestions = new ArrayList<Boolean>(this.solvedQuestions.size());
            for (Boolean t : this.solvedQuestions) {
                solvedQuestions.add(t.booleanValue());
            }
            return solvedQuestions;
        } finally {
            lock.unlock();

        }
    }

    public void setSolvedQuestion(int index, boolean status) {
        lock.lock();
        // Replaces a flag in place and never grows the list, so index must be below its size
        // (seven after reset).
        this.solvedQuestions.set(index, status);
        lock.unlock();
    }

    @Override
    @Exclude
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("ID: ").append(remoteKey).append('\n');
        b.append("User: ").append(name).append('\n');
        b.append("email: ").append(email).append('\n');
        b.append("imageUrl: ").append(imageUrl).append('\n');
        b.append("solvedLevel: ").append(solvedLevel).append('\n');
        b.append("stars: ").append(stars).append('\n');
        b.append("allowedHelps: ").append(allowedHelps).append('\n');

        for (int i = 0; i < 7; i++) {
            b.append("solvedQuestion").append(i).append(" =")
                    .append(solvedQuestions.get(i) ? "true" : "false").append('\n');
        }

        return b.toString();
    }
}
