/*
 * A note bean that also implements Android Parcelable, so it can be passed inside an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the same six fields in the same
 * order: two ints, then four strings. CREATOR builds instances through that constructor.
 */
package com.welnelor.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note (chat message) on an order or quotation; notableId is that item's server id.
 */
public class Notes implements Parcelable {

    private int id;
    private int notableId;
    private String note;
    private String notableType;
    private String createdBy;
    private String createdAt;

    public Notes() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. A new field must be added at
     * the same position in both methods, or every later field reads shifted values.
     */
    protected Notes(Parcel in) {
        id = in.readInt();
        notableId = in.readInt();
        note = in.readString();
        notableType = in.readString();
        createdBy = in.readString();
        createdAt = in.readString();
    }

    /**
     * Required by Parcelable; Android looks up this static field to rebuild Notes objects from a
     * Parcel.
     */
    public static final Creator<Notes> CREATOR = new Creator<Notes>() {
        @Override
        public Notes createFromParcel(Parcel in) {
            return new Notes(in);
        }

        @Override
        public Notes[] newArray(int size) {
            // Returns an array of nulls of the given size, for the framework to fill.
            return new Notes[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that Notes(Parcel) reads back.
        dest.writeInt(id);
        dest.writeInt(notableId);
        dest.writeString(note);
        dest.writeString(notableType);
        dest.writeString(createdBy);
        dest.writeString(createdAt);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNotableId() {
        return notableId;
    }

    public void setNotableId(int notableId) {
        this.notableId = notableId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNotableType() {
        return notableType;
    }

    public void setNotableType(String notableType) {
        this.notableType = notableType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
