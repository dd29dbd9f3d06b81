// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the annotation
// that lets a class ignore extra properties when a snapshot is read into it.
// DataSnapshot.getValue always ignores keys that have no field, so this only documents intent.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
