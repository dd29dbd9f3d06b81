/*
 * Keeps one shared list of Quiz groups, each holding Question levels that in turn hold Answer
 * entries. Groups are appended through addGroup. updateFromUser rewrites every group's finished
 * flag, correct count and answered flags from the current user's progress, and resetProgress
 * clears them all. Only the group list travels through a Parcel. clearGroups empties the list and
 * drops the shared instance, so the next getInstance call builds a fresh, empty one.
 */
package com.callalia.tarakeeb1.database;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.Question;
import com.callalia.tarakeeb1.Answer;
import com.callalia.tarakeeb1.Quiz;
import com.callalia.tarakeeb1.User.User;

import java.util.ArrayList;

/*
    Singleton holding all loaded groups together with their levels and questions.
*/
public class GroupDatabase implements Parcelable {

    private static GroupDatabase instance;
    private ArrayList<Quiz> groups;
    /**
     * Used only by updateFromUser to fetch the user; instances rebuilt from a Parcel leave it
     * null.
     */
    private Context context;

    public static Creator<GroupDatabase> CREATOR = new Creator<GroupDatabase>() {
        @Override
        public GroupDatabase createFromParcel(Parcel source) {
            return new GroupDatabase(source);
        }

        @Override
        public GroupDatabase[] newArray(int size) {
            return new GroupDatabase[size];
        }
    };

    public GroupDatabase(Context context) {
        this.groups = new ArrayList<Quiz>();
        this.context = context;
    }

    public GroupDatabase(Parcel source) {
        // Reads back the list that writeToParcel wrote; the context is not restored.
        this.groups = source.createTypedArrayList(Quiz.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.groups);
    }

    public static GroupDatabase getInstance(Context context) {
        if (instance == null) {
            // Only the context from the call that creates the instance is kept; contexts passed on
            // later calls are ignored.
            instance = new GroupDatabase(context);
        }

        return instance;
    }

    public void addGroup(Quiz group) {
        groups.add(group);
    }

    public Quiz getGroup(int index) {
        // An index at or past the end returns null, while a negative index throws from ArrayList.
        return (index < groups.size() ? groups.get(index) : null);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public void resetProgress() {
        Log.d("Database", "reset database");
        for (int i = 0, groupCount = getGroupCount(); i < groupCount; i++) {
            Quiz group = getGroup(i);
            group.setFinished(false);
            group.setCorrectCount(0);

            for (int j = 0, levelCount = group.getQuestionCount(); j < levelCount; j++) {
                Question level = group.getQuestion(j);
                level.setAnswered(false);

                for (int k = 0, answerCount = level.getAnswerCount(); k < answerCount; k++) {
                    level.getAnswer(k).setAnswered(false);
                }
            }
        }
    }

    public void updateFromUser() {
        Log.d("Database", "update database");
        // marks groups, levels and questions according to the user's progress
        User user = AppCommon.getUser(context);

        for (int i = 0, groupCount = getGroupCount(); i < groupCount; i++) {
            Quiz group = getGroup(i);
            group.setCorrectCount(0);
            int solvedLevel = user.getSolvedLevel();
            boolean isGroupComplete = true;

            for (int j = 0, levelCount = group.getQuestionCount(); j < levelCount; j++) {
                Question level = group.getQuestion(j);
                // Levels are matched by id, not position. With solvedLevel 4, level id 3 is
                // complete with every answer true, id 5 takes its answers from the user's solved
                // questions, and id 6 has every answer false.
                boolean isLevelComplete = level.getId() <= solvedLevel;

                level.setAnswered(isLevelComplete);
                if (isLevelComplete) {
                    // The correct count ends up as the number of completed levels in the group.
                    group.incrementCorrectCount();
                }

                for (int k = 0, answerCount = level.getAnswerCount(); k < answerCount; k++) {
                    Answer answer = level.getAnswer(k);

                    // if this level is solved
                    if (level.getId() <= solvedLevel) {
                        // set all answers as answered
                        answer.setAnswered(true);
                        // otherwise set the answers of next level to user.solvedQuestions
                    } else {
                        if (level.getId() == solvedLevel + 1) {
                            // Each call returns a fresh copy of the user's list, and k must stay
                            // below its size, which is 7 after a reset.
                            answer.setAnswered(user.getSolvedQuestions().get(k));
                        } else {
                            answer.setAnswered(false);
                        }

                        isGroupComplete = false;
                    }
                }
            }

            group.setFinished(isGroupComplete);
        }
    }

    public void clearGroups() {
        groups.clear();

        if (instance != null) {
            // Holders of this object keep using it, but getInstance no longer returns it.
            instance = null;
        }
    }
}
