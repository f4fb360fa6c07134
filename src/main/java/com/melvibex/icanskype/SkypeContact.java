package com.melvibex.icanskype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact slot: database id, display name, Skype handle and image URI string.
 */
public class SkypeContact implements Parcelable {

    private int _id;
    private String _name;
    private String _skypeHandle;
    private String _imageUrl;

    public SkypeContact(){}

    public SkypeContact(int id, String name, String skypeHandle, String imageUrl){
        this._id = id;
        this._name = name;
        this._skypeHandle = skypeHandle;
        this._imageUrl = imageUrl;
    }

    public SkypeContact(String name, String skypeHandle, String imageUrl){
        this._name = name;
        this._skypeHandle = skypeHandle;
        this._imageUrl = imageUrl;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private SkypeContact(Parcel in) {
        _id = in.readInt();
        _name = in.readString();
        _skypeHandle = in.readString();
        _imageUrl = in.readString();
    }

    @Override
    public String toString() {
        // Converting a contact to a string yields just the name.
        return _name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keep this order in step with the Parcel constructor.
        out.writeInt(_id);
        out.writeString(_name);
        out.writeString(_skypeHandle);
        out.writeString(_imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    /**
     * The image URI accessors read and write the _imageUrl field.
     */
    public void set_imageUri(String _imageUrl) {
        this._imageUrl = _imageUrl;
    }

    public String get_imageUri() {
        return _imageUrl;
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
