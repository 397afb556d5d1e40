/*
 * A quick-link record that Gson fills from the JSON keys named in each SerializedName, and that
 * Android passes between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in exactly the same order. Every field has a getter except description, type and
 * clientUuid. Setters exist only for name, type, url, identity and showScreenshot.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuickLinkData implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    /**
     * This field has no SerializedName, so Gson's default naming maps it from a JSON key matching
     * the field name, type.
     */
    private int type;

    @SerializedName("icon")
    private String icon;

    @SerializedName("tiled_icon")
    private String tiledIcon;

    @SerializedName("identity")
    private String identity;

    @SerializedName("order_number")
    private int orderNumber;

    @SerializedName("platform")
    private List<String> platform;

    @SerializedName("client_uuid")
    private String clientUuid;

    @SerializedName("show_screenshot")
    private int showScreenshot;

    public QuickLinkData() {

    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The link kind; 1 opens its url as a web link or e-mail address. */
    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentity() {
        return identity;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public List<String> getPlatform() {
        return platform;
    }

    public String getTiledIcon() {
        return tiledIcon;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getShowScreenshot() {
        return showScreenshot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is: six strings (name, description, url, icon, identity, clientUuid),
        // then three ints (orderNumber, showScreenshot, type), then tiledIcon and the platform
        // list. Reordering any write without changing the reads shifts values into the wrong
        // fields.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(identity);
        dest.writeString(clientUuid);
        dest.writeInt(orderNumber);
        dest.writeInt(showScreenshot);
        dest.writeInt(type);
        dest.writeString(tiledIcon);
        dest.writeStringList(platform);
    }

    /**
     * This mirrors writeToParcel field by field. It is the only path CREATOR uses to rebuild an
     * instance.
     */
    public QuickLinkData(Parcel p) {
        this.name = p.readString();
        this.description = p.readString();
        this.url = p.readString();
        this.icon = p.readString();
        this.identity = p.readString();
        this.clientUuid = p.readString();
        this.orderNumber = p.readInt();
        this.showScreenshot = p.readInt();
        this.type = p.readInt();
        this.tiledIcon = p.readString();
        // readStringList fills an existing list rather than returning a new one, so a list must be
        // created first. The 3 is only its initial capacity.
        this.platform = new ArrayList<>(3);
        p.readStringList(this.platform);
    }

    /**
     * Android looks up this static CREATOR field by name when unmarshalling a QuickLinkData or an
     * array of them.
     */
    public static final Creator<QuickLinkData> CREATOR = new Creator<QuickLinkData>() {

        @Override
        public QuickLinkData createFromParcel(Parcel p) {
            return new QuickLinkData(p);
        }

        @Override
        public QuickLinkData[] newArray(int size) {
            return new QuickLinkData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public void setIdentity(String id) {
        this.identity = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setShowScreenshot(int showScreenshot) {
        this.showScreenshot = showScreenshot;
    }
}
