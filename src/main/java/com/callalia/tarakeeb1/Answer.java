/*
 * Holds one clue of a level with its answer and a mutable answered flag, and carries them between
 * Android components as a Parcel. CREATOR rebuilds each instance through the Parcel constructor,
 * which must read the fields in the same order writeToParcel writes them.
 */
package com.callalia.tarakeeb1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable question line of a level: its clue and its answer, split into parts by '#'. The
 * parcel order is id, index, clue, answer text, answered as a byte.
 */
public class Answer implements Parcelable {

    /**
     * Parcel calls createFromParcel to rebuild one Answer, and newArray when it unparcels a typed
     * array of them.
     */
    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator() {
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
    /**
     * id and index have no getter here; they are kept so they survive a round trip through a
     * Parcel.
     */
    private int id;
    private int index;
    private String clue;
    private String answerText;
    private boolean answered;

    public Answer(int id, int index, String clue, String answerText, boolean answered) {
        this.id = id;
        this.index = index;
        this.clue = clue;
        this.answerText = answerText;
        this.answered = answered;
    }

    /**
     * Must mirror writeToParcel() field for field.
     */
    public Answer(Parcel in) {
        this.id = in.readInt();
        this.index = in.readInt();
        this.clue = in.readString();
        this.answerText = in.readString();
        // The flag travels as one byte, and any non-zero value reads back as true.
        this.answered = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeInt(index);
        out.writeString(clue);
        out.writeString(answerText);
        out.writeByte((byte) (answered ? 1 : 0));
    }

    public String getClue() {
        return clue;
    }

    /**
     * The answer with its parts separated by '#'.
     */
    public String getAnswerText() {
        return answerText;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
