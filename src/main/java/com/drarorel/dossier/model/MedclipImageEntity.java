/*
 * Holds one image taken from an HTML img tag: the raw tag text, its src path and its alt text.
 * Instances can be passed between Android components as a Parcelable. initObj fills all three
 * fields from a tag string, and the setters change them one by one. writeToParcel and the Parcel
 * constructor move the fields in the same fixed order.
 */
package com.drarorel.dossier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MedclipImageEntity implements Parcelable
{
   

    String imagePath;
    String imagealt;
    String string;

    public MedclipImageEntity() {
    }

    
    /**
     * Reads the fields in the order writeToParcel writes them, so changing one order without the
     * other mixes up the values.
     */
    protected MedclipImageEntity(Parcel in) {
        imagePath = in.readString();
        imagealt = in.readString();
        string = in.readString();
    }

    

    /**
     * Example: for <img src="a.jpg" alt="pic" title="t"/> the stripped text is src=a.jpg alt=pic
     * title=t. That gives an imagePath of "a.jpg " and an imagealt of "pic ", both with a trailing
     * space. The raw tag is kept in string, and ss must not be null.
     */
    public void initObj(String ss) {
        string = ss;
        ss = ss.replace("<img", "").replace("/>","").replace("\"", "").trim();
        if (ss.contains("alt=")) {

            String[] ssp = ss.split("alt=");
            imagePath = ssp[0].replace("src=", "");
            imagealt = "";
            if (ssp.length > 1) {
                if (ssp[1].contains("title=")) {
                    String[] sssp = ssp[1].split("title=");
                    imagealt = sssp[0];
                } else {
                    imagealt = ssp[1];
                }

            }
        } else {
            // Without alt=, everything left after removing src= becomes the path, so any other
            // attribute stays inside it.
            imagePath = ss.replace("src=", "");
            imagealt = "";
        }

    }

    public String getImagePath() {
        if(imagePath!= null){
            // Only the path is trimmed on read, which removes the space left before alt=, while
            // imagealt is returned as stored.
            return imagePath.trim();
        }else{
            return imagePath;
        }

    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagealt() {
        return imagealt;
    }

    public void setImagealt(String imagealt) {
        this.imagealt = imagealt;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return "MedclipImageEntity{" +
                "imagePath='" + imagePath + '\'' +
                ", imagealt='" + imagealt + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(imagealt);
        dest.writeString(string);
    }

    public static final Parcelable.Creator<MedclipImageEntity> CREATOR = new Parcelable.Creator<MedclipImageEntity>() {
        @Override
        public MedclipImageEntity createFromParcel(Parcel in) {
            return new MedclipImageEntity(in);
        }

        @Override
        public MedclipImageEntity[] newArray(int size) {
            return new MedclipImageEntity[size];
        }
    };
}
