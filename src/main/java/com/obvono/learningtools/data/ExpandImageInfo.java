package com.obvono.learningtools.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Where an image sits on the screen, how large it grows, and its URL: what the image overlay zooms. */
public class ExpandImageInfo implements Parcelable {
    public static final Creator<ExpandImageInfo> CREATOR = new Creator<ExpandImageInfo>() {
        @Override
        public ExpandImageInfo createFromParcel(Parcel in) {
            ExpandImageInfo info = new ExpandImageInfo();
            info.x = in.readInt();
            info.y = in.readInt();
            info.width = in.readInt();
            info.height = in.readInt();
            info.expandedWidth = in.readInt();
            info.expandedHeight = in.readInt();
            info.imageUrl = in.readString();
            return info;
        }

        @Override
        public ExpandImageInfo[] newArray(int size) {
            return new ExpandImageInfo[size];
        }
    };

    /** The image's left and top on the screen, in pixels. */
    public int x;
    public int y;
    public int width;
    public int height;
    public int expandedWidth;
    public int expandedHeight;
    public String imageUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(expandedWidth);
        out.writeInt(expandedHeight);
        out.writeString(imageUrl);
    }
}
