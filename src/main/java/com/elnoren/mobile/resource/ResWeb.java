/*
 * Holds a web resource's title, URL, id, logo, source, summary, image list, toolbar type and
 * SourceConfig. An instance is built either by parse from a JSON string or from a Parcel through
 * CREATOR. writeToParcel sends it back out, in the field order that the Parcel constructor
 * mirrors. parse fills in defaults for missing keys instead of failing.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.SourceConfig;
import com.gartetor.common.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源库网页对象
 */
public class ResWeb implements Parcelable {
    private int toolbarType;
    private String resTitle;//标题
    private String resUrl;
    private String resUid;
    private String resLogo;
    private String _source_;//来源
    private SourceConfig sourceConfig;
    private String summary;//网页简介
    /**
     * parse sets this to a non-null list, which is empty when the JSON has no images; a null list
     * passed through a Parcel comes back as null.
     */
    private List<String> imgs;

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResUid() {
        return resUid;
    }

    public void setResUid(String resUid) {
        this.resUid = resUid;
    }

    public String getResLogo() {
        return resLogo;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String get_source_() {
        return _source_;
    }

    public void set_source_(String _source_) {
        this._source_ = _source_;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.toolbarType);
        dest.writeString(this.resTitle);
        dest.writeString(this.resUrl);
        dest.writeString(this.resUid);
        dest.writeString(this.resLogo);
        dest.writeString(this._source_);
        // sourceConfig is nested as a Parcelable and read back with SourceConfig's class loader.
        dest.writeParcelable(this.sourceConfig, flags);
        dest.writeString(this.summary);
        // writeStringList pairs with createStringArrayList in the constructor.
        dest.writeStringList(this.imgs);
    }

    public ResWeb() {
    }

    /**
     * Reads fields in exactly the writeToParcel order, nine values from toolbarType to imgs.
     */
    protected ResWeb(Parcel in) {
        this.toolbarType = in.readInt();
        this.resTitle = in.readString();
        this.resUrl = in.readString();
        this.resUid = in.readString();
        this.resLogo = in.readString();
        this._source_ = in.readString();
        this.sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        this.summary = in.readString();
        this.imgs = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ResWeb> CREATOR = new Parcelable.Creator<ResWeb>() {
        @Override
        public ResWeb createFromParcel(Parcel source) {
            return new ResWeb(source);
        }

        @Override
        public ResWeb[] newArray(int size) {
            return new ResWeb[size];
        }
    };

    /**
     * Reads every value first and calls the setters only after all reads succeed, so a
     * JSONException, such as one from malformed text, returns a ResWeb with every field still at
     * its default of null or 0.
     */
    public static ResWeb parse(String json) {
        ResWeb resWeb = new ResWeb();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Missing keys do not throw: optInt yields 0 and optString its default string.
            int toolbarType = jsonObject.optInt("toolbarType");
            String resTitle = jsonObject.optString("resTitle");
            String resUrl = jsonObject.optString("resUrl");
            String resUid = jsonObject.optString("resUid");
            String resLogo = jsonObject.optString("resLogo");
            String from = jsonObject.optString("_source_");
            String summary = jsonObject.optString("summary");
            JSONArray imgsArr = jsonObject.optJSONArray("imgs");
            List<String> imgs = new ArrayList();
            // Each element is cast to String; for example, ["a.png","b.png"] yields a two-element
            // list, and a missing or empty array yields an empty list.
            if (imgsArr != null && imgsArr.length() > 0) {
                for (int i = 0; i < imgsArr.length(); i++) {
                    String img = (String) imgsArr.get(i);
                    imgs.add(img);
                }
            }
            JSONObject jsonSourceConfig = jsonObject.optJSONObject("sourceConfig");
            // A default SourceConfig is kept when the key is absent, so a successful parse never
            // leaves sourceConfig null; otherwise Gson builds it from the nested object's JSON
            // text.
            SourceConfig sourceConfig = new SourceConfig();
            if (jsonSourceConfig != null) {
                sourceConfig = GsonHelper.getInstance().fromJson(jsonSourceConfig.toString(), SourceConfig.class);
            }
            resWeb.setToolbarType(toolbarType);
            resWeb.setResTitle(resTitle);
            resWeb.setResUrl(resUrl);
            resWeb.setResUid(resUid);
            resWeb.setResLogo(resLogo);
            resWeb.set_source_(from);
            resWeb.setSummary(summary);
            resWeb.setSourceConfig(sourceConfig);
            resWeb.setImgs(imgs);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resWeb;
    }
}
