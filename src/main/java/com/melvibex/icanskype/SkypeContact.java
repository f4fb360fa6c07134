/*
 * Holds one contact slot: id, display name, handle and image URI, with getters and setters. It
 * implements Parcelable, so a contact can be written into Parcels and rebuilt by CREATOR from the
 * same four fields in the same order.
 */
package com.melvibex.icanskype;

import android.os.Parcel;
import android.os.Parcelable;

public class SkypeContact implements Parcelable {

    private int _id;
    private String _name;
    private String _skypeHandle;
    private String _imageUri;

    /**
     * Leaves every string null and the id 0.
     */
    public SkypeContact(){}

    public SkypeContact(int id, String name, String skypeHandle, String imageUri){
        this._id = id;
        this._name = name;
        this._skypeHandle = skypeHandle;
        this._imageUri = imageUri;
    }

    /**
     * The id stays 0 until set_id is called.
     */
    public SkypeContact(String name, String skypeHandle, String imageUri){
        this._name = name;
        this._skypeHandle = skypeHandle;
        this._imageUri = imageUri;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private SkypeContact(Parcel in) {
        _id = in.readInt();
        _name = in.readString();
        _skypeHandle = in.readString();
        _imageUri = in.readString();
    }

    @Override
    public String toString() {
        // Returns the name alone, which may be null.
        return _name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_id);
        out.writeString(_name);
        out.writeString(_skypeHandle);
        out.writeString(_imageUri);
    }

    @Override
    public int describeContents() {
        // Zero declares no special objects, such as file descriptors, in the parcel.
        return 0;
    }

    /**
     * Parcelable requires this static field to rebuild instances and create typed arrays.
     */
    public static final Parcelable.Creator<SkypeContact> CREATOR = new Parcelable.Creator<SkypeContact>() {
        public SkypeContact createFromParcel(Parcel in) {
            return new SkypeContact(in);
        }

        public SkypeContact[] newArray(int size) {
            return new SkypeContact[size];
        }
    };

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_id() {
        return _id;
    }

    public void set_imageUri(String _imageUri) {
        this._imageUri = _imageUri;
    }

    public String get_imageUri() {
        return _imageUri;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_name() {
        return _name;
    }

    public void set_skypeHandle(String _skypeHandle) {
        this._skypeHandle = _skypeHandle;
    }

    public String get_skypeHandle() {
        return _skypeHandle;
    }


}
