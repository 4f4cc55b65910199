package com.ixlalor.opshelf.quickpage.view;

import android.content.pm.ResolveInfo;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * This class is used to describe the information of the QuickBoards.
 */
public class BoardInfo {
    public ResolveInfo provider;   //describes the Intent Provider's details.
    public String channel;         //the channel to bind or unbind.
    public String name;            //The board name to be displayed on the binding chooser menu.
    @DrawableRes
    public int previewResourceId;  //The up top preview of this quick board.

    /**
     * All fields must be non-null, because equals reads channel, provider and name without null
     * checks.
     */
    public BoardInfo(@NonNull ResolveInfo provider,@NonNull String channel, @NonNull String name, @DrawableRes int previewResourceId) {
        this.provider = provider;
        this.channel = channel;
        this.name = name;
        this.previewResourceId = previewResourceId;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof BoardInfo){
            BoardInfo _obj = (BoardInfo) obj;
            // Providers match by their toString() text, not by reference. previewResourceId does
            // not take part in equality.
            if(_obj.channel.equals(channel) &&
                    _obj.provider.toString().equals(provider.toString()) &&
                    _obj.name.equals(name)){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // must only use the fields compared in equals
        return Objects.hash(String.valueOf(provider),channel,name);
    }
}
