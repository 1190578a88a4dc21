/*
 * Binds each authenticator choice to a list row showing a decoded icon, a title and a description.
 * A row is inflated from the given layout only when no recycled view is offered. The context must
 * be an Activity, because its layout inflater is used.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotro.android.client.utils.ViewWrapper;

import res.ViewIds;

import java.util.ArrayList;

public class ArrayAdapterItem extends ArrayAdapter<SelectAuthenticatorActivity.Choice> {
    public final Context context;
    public final ArrayList choices;
    public final int layoutResource;

    public ArrayAdapterItem(Context context, int layoutResource, ArrayList<SelectAuthenticatorActivity.Choice> choices) {
        super(context, layoutResource, choices);
        this.layoutResource = layoutResource;
        this.context = context;
        this.choices = choices;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // A recycled row keeps its earlier setup, so ViewWrapper.onShow runs only once, for each
        // newly inflated row.
        if(rowView == null  ) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            rowView = inflater.inflate(layoutResource, parent, false);
            new ViewWrapper(rowView).onShow();
        }

        // choices is the same list handed to the superclass, so position indexes it directly.
        SelectAuthenticatorActivity.Choice choice = (SelectAuthenticatorActivity.Choice) choices.get(position);

        ImageView imageView = rowView.findViewById(ViewIds.item_icon);
        // Tints the icon opaque black on every bind, recycled rows included.
        imageView.setColorFilter(Color.argb(255, 0, 0, 0));
        // Skip the 22-character data URI prefix before the Base64 payload
        byte[] decodedString = Base64.decode(choice.getIcon().substring(22), Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image, which leaves the row
        // without an icon.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

        TextView textView = rowView.findViewById(ViewIds.item_title);
        textView.setText(choice.getTitle());
        textView = rowView.findViewById(ViewIds.item_description);
        textView.setText(choice.getDescription());

        return rowView;
    }
}
