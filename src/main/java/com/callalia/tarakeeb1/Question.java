/*
 * Holds one question, its ordered answers and an answered flag, and travels between components as
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order. The answer
 * list is rebuilt through Answer.CREATOR, so Answer must itself be Parcelable with a matching
 * layout.
 */
package com.callalia.tarakeeb1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable question holding its answers. The parcel order is id, index, answered as a byte,
 * text, answers.
 */
public class Question implements Parcelable {

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
    private int id;
    private int index;
    private boolean answered;
    private String text;
    private ArrayList<Answer> answers;

    public Question(int id, int index, String text, boolean answered) {
        this.id = id;
        this.index = index;
        this.answered = answered;
        this.text = text;
        answers = new ArrayList<>();
    }

    public Question(Parcel in) {
        this.id = in.readInt();
        this.index = in.readInt();
        // The flag travels as one byte, and any non-zero byte reads back as true.
        this.answered = in.readByte() != 0;
        this.text = in.readString();
        answers = in.createTypedArrayList(Answer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeInt(index);
        out.writeByte((byte) (answered ? 1 : 0));
        out.writeString(text);
        out.writeTypedList(answers);
    }

    /**
     * Answers keep insertion order, which is the order getAnswer indexes.
     */
    public void addAnswer(Answer answer) {
        answers.add(answer);
    }

    /**
     * Returns null for an index at or past the end instead of throwing; a negative index still
     * reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public Answer getAnswer(int index) {
        Answer answer = null;
        if (index < answers.size()) {
            answer = answers.get(index);
        }
        return answer;
    }


    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isAnswered() {
        return answered;
    }

    public int getAnswerCount() {
        return this.answers.size();
    }
}
