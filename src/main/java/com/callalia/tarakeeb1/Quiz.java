/*
 * Holds one quiz group, its questions and a running count of correct answers, and travels through
 * a Parcel. The count grows when an answered question is added or incrementCorrectCount is called,
 * and setCorrectCount can overwrite it. Parceling writes the count as stored and restores the
 * questions directly, without addQuestion, so a restored quiz keeps the same count instead of
 * recounting.
 */
package com.callalia.tarakeeb1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * index is the group's position in the group list, not the size of the question list
 * (getQuestionCount()).
 */
public class Quiz implements Parcelable {

    public static Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator() {
        public Quiz createFromParcel(Parcel in) {
            return new Quiz(in);
        }

        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };
    private int id;
    private int index;
    private String title;
    private boolean finished;
    private int correctCount;
    private ArrayList<Question> questions;

    public Quiz(int id, int index, String title, boolean finished) {
        this.id = id;
        this.index = index;
        this.title = title;
        this.finished = finished;
        correctCount = 0;
        questions = new ArrayList<>();
    }

    /**
     * Fields must be read in exactly the order writeToParcel() writes them: id, index, title,
     * finished as a byte, correctCount, questions.
     */
    public Quiz(Parcel in) {
        this.id = in.readInt();
        this.index = in.readInt();
        this.title = in.readString();
        this.finished = in.readByte() != 0;
        correctCount = in.readInt();
        questions = in.createTypedArrayList(Question.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeInt(index);
        out.writeString(title);
        out.writeByte((byte) (finished ? 1 : 0));
        out.writeInt(correctCount);
        out.writeTypedList(questions);
    }


    /**
     * Counts a question as correct when it is added; for example, adding three questions of which
     * two are answered takes correctCount from 0 to 2. Marking a question answered after it was
     * added leaves the count unchanged.
     */
    public void addQuestion(Question question) {
        questions.add(question);
        if (question.isAnswered())
            this.correctCount++;
    }

    /**
     * Null past the end; a negative index throws from ArrayList.get.
     */
    public Question getQuestion(int index) {
        Question question = null;
        if (index < questions.size())
            question = questions.get(index);
        return question;
    }


    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getQuestionCount() {
        return this.questions.size();
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void incrementCorrectCount() {
        correctCount++;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }
}
