/*
 * Wraps Firebase authentication and the Realtime Database for the login task, offering blocking
 * calls built on asynchronous ones. authState is written by the auth listener and the sign-in
 * callback and polled by FacebookLoginThread; the listener only reports changes between
 * activateAuthListener and deactivateAuthListener. readUser starts an asynchronous read of
 * users/<key> and sleeps in 200 ms steps until its callbacks set readState, and syncProfile,
 * syncFriends and incrementAllowedHelps all rely on it. Since Firebase delivers these callbacks on
 * the main thread, the blocking methods must be called from a background thread, or the main
 * thread would wait on callbacks it can never run.
 */
package com.callalia.tarakeeb1.social;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.User.UserRecord;
import com.facebook.AccessToken;

import java.util.List;

/////////////////////////////////////////////////////
public class FirebaseHelper {
    /**
     * Built once in the constructor and added or removed by activateAuthListener and
     * deactivateAuthListener, so the instance removed is the one that was added.
     */
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseAuth auth;
    private Context context;
    /**
     * Package-private and volatile because FacebookLoginThread reads it from its background thread
     * while callbacks on the main thread write it.
     */
    volatile AuthState authState = AuthState.UNKNOWN;
    /**
     * Shared between readUser and its callbacks: READING while waiting, then FINISH, ERROR or
     * UNKNOWN make readUser return 0, -1 or 1.
     */
    private volatile ReadState readState = ReadState.UNKNOWN;
    /**
     * Set only by syncProfile, when it saved the user; read through isNewUser.
     */
    private boolean newUserSaved = false;
    ////////////////////////////////////////
    public FirebaseHelper(Application application) {
        // The application context is kept for AppCommon.getUser and syncWithRemote in syncProfile.
        this.context = application.getApplicationContext();
        setupAuthListener();
    }
    /////////////////////////////////////////////////////
    private void setupAuthListener() {

        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    Log.d("FirebaseHelper", "onAuthStateChanged: user logged in");
                    authState = AuthState.LOGGED_IN;
                } else {
                    Log.d("FirebaseHelper", "onAuthStateChanged: user logged out");
                    // A failed sign-in leaves no user, so without this check the callback would
                    // replace ERROR with LOGGED_OUT and the login task would report logged out
                    // instead of the error.
                    if (authState != AuthState.ERROR)
                        authState = AuthState.LOGGED_OUT;
                }
            }
        };
    }// end of setupAuthListener method
    /////////////////////////////////////////////////////
    void login(final AccessToken accessToken, final Activity activity, final CompletionListener listener) {
        Log.d("FirebaseHelper", "login()");
        authState = AuthState.LOGGING_IN;
        // accessToken must be non-null; FacebookLoginThread waits for its token before calling
        // here.
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d("FirebaseHelper", "sign in to firebase onComplete");
                        if (task.isSuccessful()) {
                            Log.d("FirebaseHelper", "sign in to firebase Success");
                            authState = AuthState.LOGGED_IN;
                            listener.onComplete();
                        } else {
                            Log.d("FirebaseHelper", "sign in to firebase failed: ", task.getException());
                            authState = AuthState.ERROR;
                            listener.onComplete();
                        }
                    }
                });
    }//end of login method
    /////////////////////////////////////////////////////
    public void logout() {
        Log.d("FirebaseHelper", "logout()");
        // Only a LOGGED_IN state signs out; in ERROR, LOGGING_IN or UNKNOWN nothing is sent to
        // Firebase.
        if (authState == AuthState.LOGGED_IN) {
            authState = AuthState.LOGGED_OUT;
            FirebaseAuth.getInstance().signOut();
        }
    }// end of logout method
    /////////////////////////////////////////////////////
    void activateAuthListener() {
        Log.d("FirebaseHelper", "activateAuthListener()");
        auth.addAuthStateListener(authListener);
    }
    void deactivateAuthListener() {
        Log.d("FirebaseHelper", "deactivateAuthListener()");
        auth.removeAuthStateListener(authListener);
    }

    boolean isNewUser() {
        return newUserSaved;
    }

    /////////////////////////////////////////////////////
    private int readUser(final User player) {
        // Set before any asynchronous work starts, so the loop below waits until a callback moves
        // it on.
        readState = ReadState.READING;

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("users").child(player.getRemoteKey());

        ref.keepSynced(true);

        // The read starts only in the completion callback of this write, so it follows the write's
        // round trip; it runs whether the write succeeded or not.
        ref.child("refreshNode").setValue("delete me !", new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                ref.child("refreshNode").removeValue();

                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d("FirebaseHelper", "player: onDataChange " + player.getRemoteKey());
                        Log.d("FirebaseHelper", dataSnapshot.toString());

                        // A null result from fromDatabase sets ERROR, which makes readUser return
                        // -1 and syncProfile treat the user as new.
                        User remotePlayer = User.fromDatabase(dataSnapshot);

                        if (remotePlayer != null) {
                            Log.d("FirebaseHelper", "player = \n" + remotePlayer.toString());
                            player.copyFrom(remotePlayer);
                            player.setRemoteKey(dataSnapshot.getKey());
                            readState = ReadState.FINISH;
                        } else {
                            Log.d("FirebaseHelper", "player = null");
                            readState = ReadState.ERROR;
                        }
                    } //end of onDataChange method

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d("FirebaseHelper", "player: onDataChange cancelled " + databaseError.toString());
                        // Cancellation maps to UNKNOWN, which ends the wait and makes readUser
                        // return 1.
                        readState = ReadState.UNKNOWN;
                    }
                });
            }


        });

        while (readState == ReadState.READING) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.d("FirebaseHelper", "interrupted exception during reading remote database");
                // Interruption also maps to UNKNOWN, ending the loop with a return of 1.
                readState = ReadState.UNKNOWN;
            }
        }
        if (readState == ReadState.ERROR) return -1;
        else if (readState == ReadState.UNKNOWN) return  1;
        else                                     return  0;
    }
    ////////////////////////////////////////
    int syncProfile(User user) {
        Log.d("FirebaseHelper", "getFirebaseProfile()");

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        final User player = new User();
        int result;

        // The remote record is looked up by the remote key of AppCommon.getUser(context), not of
        // the user argument; FacebookLoginThread passes that same user.
        player.setRemoteKey(AppCommon.getUser(context).getRemoteKey());

        result = readUser(player);

        // A -1 read is treated as a new user: the local user is saved and newUserSaved is set.
        // Any other read clears it, so only the login that saved the user credits inviters.
        newUserSaved = false;
        if (result < 0) {
            newUserSaved = true;
            Log.d("FirebaseHelper", "save User: " + user.getName());
            user.saveToRemote(rootRef);
            
        } else if (result > 0) {
            return 1;
        } else {        // read the player data successfully
            Log.d("FirebaseHelper", "remote user:\n" + player.toString());
            Log.d("FirebaseHelper", "local user:\n" + user.toString());
            user.syncWithRemote(context, player, rootRef);
        }
        return 0;
    }// end of syncProfile method
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////
    int syncFriends(List<UserRecord> friends) {
        Log.d("FirebaseHelper", "getFirebaseFriends()");

        // One User is reused for every friend; readUser copies each remote record into it.
        User player = new User();

        // friends must be mutable: records whose user cannot be read are removed and i is stepped
        // back so the next record is not skipped; removing index 2 of 5 sets i to 1, and the
        // loop's increment then reads the former index 3 at index 2.
        for (int i = 0; i < friends.size(); i++) {

            UserRecord rec = friends.get(i);

            player.setRemoteKey(rec.getTitle());

            int result = readUser(player);

            if (result < 0) {
                friends.remove(i);
                i--;
            } else if (result > 0) {
                // A cancelled or interrupted read stops at once and returns 1, leaving earlier
                // records updated and later ones untouched.
                return 1;
            } else {
                // Each readable friend's order is set to that friend's solved level.
                rec.setOrder(player.getSolvedLevel());
            }
        }
        return 0;
    }// end of syncFriends method
    ////////////////////////////////////////
    void incrementAllowedHelps(String key) {

        User player = new User();
        player.setRemoteKey(key);

        // Writes the read value plus one only after a successful read, so 3 allowed helps becomes
        // 4; a record that cannot be read is left unchanged.
        if (readUser(player) == 0) {
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child(key).child("allowedHelps")
                    .setValue(player.getAllowedHelps() + 1);

        }

    }// end of incrementAllowedHelps method
    /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////
    ////////////////////////////////////////
    private enum ReadState {UNKNOWN, READING, FINISH, ERROR}
    ////////////////////////////////////////
    enum AuthState {UNKNOWN, LOGGED_IN, LOGGED_OUT, LOGGING_IN, ERROR}
    ////////////////////////////////////////
    interface CompletionListener {
        /**
         * Called once per login call, after authState has been set to LOGGED_IN or ERROR.
         */
        void onComplete();
    }

}//end of class FirebaseHelper
