// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: marks a field or
// method that is not written to or read from the database. The app writes maps and reads into a
// class that marks nothing, so this only documents intent.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
