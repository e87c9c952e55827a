/*
 * Parcelable node of a chapter tree: its own id, its parent's node id, its layer, an order index,
 * a label, a name, a status and an optional CardData. ChapterAdapter treats layer 1 nodes as
 * top-level chapters and every other layer as sub chapters. Only a Parcel builds an instance,
 * through CREATOR. The constructor and writeToParcel must list the fields in the same order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Declares only the Parcel constructor, so Java adds no no-argument one.
 */
public class Chapter implements Parcelable {

    private int indexorder;

    private String name;

    private int id;

    private String label;

    private int layer;

    private CardData card;

    private int parentnodeid;

    private String status;

    /**
     * Field order must match writeToParcel exactly; reading one int or string out of place shifts
     * every later value.
     */
    protected Chapter(Parcel in) {
        indexorder = in.readInt();
        name = in.readString();
        id = in.readInt();
        label = in.readString();
        layer = in.readInt();
        // Uses CardData's class loader to find its CREATOR; a null card written by writeParcelable
        // comes back as null.
        card = in.readParcelable(CardData.class.getClassLoader());
        parentnodeid = in.readInt();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(indexorder);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeInt(layer);
        dest.writeParcelable(card, flags);
        dest.writeInt(parentnodeid);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    public int getIndexorder() {
        return indexorder;
    }

    public void setIndexorder(int indexorder) {
        this.indexorder = indexorder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public CardData getCard() {
        return card;
    }

    public void setCard(CardData card) {
        this.card = card;
    }

    public int getParentnodeid() {
        return parentnodeid;
    }

    public void setParentnodeid(int parentnodeid) {
        this.parentnodeid = parentnodeid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
