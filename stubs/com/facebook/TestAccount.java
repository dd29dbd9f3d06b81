// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK. This class is the
// test seam: it plays Facebook's side, holding the account this device would sign in with (its
// profile, the permissions it grants, its friends who play, and the app requests sent to it).
//
//   TestAccount.setDeviceAccount(new TestAccount("1001", "Name", "name@example.com",
//           "http://pictures.example/1001.png",
//           Arrays.asList("public_profile", "email", "user_friends"))
//           .addFriend("1002", "Friend", "http://pictures.example/1002.png")
//           .addAppRequest("<app name>", "1003", "Sender"));
//
// Reset between tests: TestAccount.setDeviceAccount(null); LoginManager.getInstance().logOut();
//
// signIn and signOut are the service side of LoginManager (another package, hence public). A test
// that starts signed in calls signIn itself; the app signs in and out through LoginManager.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TestAccount {
    private static TestAccount deviceAccount;

    final String id;
    final String name;
    final String email;
    final String pictureUrl;
    final Set<String> grantedPermissions;
    /** Each friend: id, name, picture URL. */
    final List<String[]> friends = new CopyOnWriteArrayList<>();
    /** Each app request: application name, sender id, sender name. */
    final List<String[]> appRequests = new CopyOnWriteArrayList<>();

    /**
     * An account. email and pictureUrl may be null (then the Graph answer leaves them out);
     * grantedPermissions are those it grants when a sign-in asks for them.
     */
    public TestAccount(String id, String name, String email, String pictureUrl,
                       Collection<String> grantedPermissions) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
        this.grantedPermissions = new HashSet<>(grantedPermissions);
    }

    /** Adds a friend who plays the game (pictureUrl may be null). */
    public TestAccount addFriend(String id, String name, String pictureUrl) {
        friends.add(new String[] {id, name, pictureUrl});
        return this;
    }

    /** Adds an app request sent to this account by a sender, from the named application. */
    public TestAccount addAppRequest(String applicationName, String senderId, String senderName) {
        appRequests.add(new String[] {applicationName, senderId, senderName});
        return this;
    }

    /**
     * Sets the account this device signs in with; null means none (every sign-in is cancelled).
     * A token already current stays current until LoginManager.logOut().
     */
    public static synchronized void setDeviceAccount(TestAccount account) {
        deviceAccount = account;
    }

    /**
     * Signs the device account in, asking for the given permissions. Returns null (and changes
     * nothing) when no account is set. Otherwise the new token holds the asked permissions that
     * the account grants, plus those of the current token when it is the same account's, and it
     * becomes the current token.
     */
    public static AccessToken signIn(Collection<String> permissions) {
        AccessToken token;
        synchronized (TestAccount.class) {
            TestAccount account = deviceAccount;
            if (account == null) {
                return null;
            }
            Set<String> granted = new HashSet<>();
            if (permissions != null) {
                for (String permission : permissions) {
                    if (account.grantedPermissions.contains(permission)) {
                        granted.add(permission);
                    }
                }
            }
            AccessToken oldToken = AccessToken.getCurrentAccessToken();
            if (oldToken != null && Objects.equals(oldToken.account.id, account.id)) {
                granted.addAll(oldToken.getPermissions());
            }
            // The token string comes from the account id, so it is the same on every sign-in,
            // unlike the SDK, whose tokens are issued by the service.
            token = new AccessToken("stand-in-token-" + account.id, granted, account);
        }
        AccessToken.setCurrent(token);
        return token;
    }

    /** Clears the current token, if any. */
    public static void signOut() {
        AccessToken.setCurrent(null);
    }
}
