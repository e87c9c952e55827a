/*
 * Carries a named card record with an id between Android components. The Parcel holds the card as
 * one Java-serialized object, then the name and id strings, and the protected constructor, reached
 * through CREATOR, reads them back in that order. A card holds a list of CardList entries, each an
 * order, a description and an id string, and that whole graph goes through Java serialization
 * rather than Parcelable.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Parcelable wrapper whose card travels as one Java-serialized blob, so every class reachable from
 * Card must stay Serializable. It is Serializable itself too, so an EditorDataInfoList holding it
 * can be passed or stored as one Serializable object.
 */
public class EditorDataInfo implements Parcelable, Serializable {

    private String name;
    private String id;
    private Card card;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Card getCard() {
        return card;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order card, name, id must match the reads in the Parcel constructor; swapping
        // two writes would put the name into id.
        dest.writeSerializable(this.card);
        dest.writeString(this.name);
        dest.writeString(this.id);
    }

    public EditorDataInfo() {
    }

    protected EditorDataInfo(Parcel in) {
        this.card = (Card) in.readSerializable();
        this.name = in.readString();
        this.id = in.readString();
    }

    public static final Creator<EditorDataInfo> CREATOR = new Creator<EditorDataInfo>() {
        @Override
        public EditorDataInfo createFromParcel(Parcel source) {
            return new EditorDataInfo(source);
        }

        @Override
        public EditorDataInfo[] newArray(int size) {
            return new EditorDataInfo[size];
        }
    };

    /**
     * Card and CardList are inner classes, not static ones, so serializing a Card also writes its
     * enclosing EditorDataInfo through the hidden outer reference.
     */
    public class Card implements  Serializable{

        private List<CardList> data;

        public List<CardList> getData() {
            return data;
        }
    }
    public class CardList implements Serializable{

        private String cardorder;
        private String description;
        private String id;

        public String getCardorder() {
            return cardorder;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }
    }

}
