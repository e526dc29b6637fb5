// Stand-in for the image loader that the adapters call under this hidden name: each call is
// handed on to Picasso (with, load, placeholder, into).
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {

    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public t a(String uri) {
        request = picasso.load(uri);
        return this;
    }

    public t a(int placeholderRes) {
        request.placeholder(placeholderRes);
        return this;
    }

    public void a(ImageView imageView) {
        request.into(imageView);
    }
}
