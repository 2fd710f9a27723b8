/*
 * A grid tile that inflates its own layout and fills in the image, title, subtitle, ad label and
 * click handling from fields set through its setters. The adapter calls createView once for each
 * new view and then bindView, which may run again on a reused view. Taps reach onClick, which
 * calls the optional listener and then starts the optional intent. Only the spans, text, image
 * URL, image resource id, position and crop flag are written to a Parcel. A rebuilt instance
 * therefore has default values for colors, subtitle, ad and text flags, default image, listener
 * and intent.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

public class AsymmetricAction
        extends AsymmetricData
        implements View.OnClickListener {
    /**
     * Creator is used as a raw type, so the framework-facing overrides return Object and hand off
     * to the typed create and createArray helpers.
     */
    public static final Parcelable.Creator<AsymmetricAction> CREATOR = new Parcelable.Creator()
    {
        public AsymmetricAction create(Parcel parcel) {
            return new AsymmetricAction(parcel);
        }

        public AsymmetricAction[] createArray(int size) {
            return new AsymmetricAction[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

    };
    private int adBackgroundColor;
    private int backgroundColor;
    private String text;
    private String subtitle;
    private String imageUrl;
    private int imageResId;
    private boolean showAd;
    private boolean showText;
    private int defaultImageResId;
    private int position;
    private View.OnClickListener clickListener;
    private Intent launchIntent;

    private boolean cropImage = false;

    /**
     * Fields are read in the order writeToParcel wrote them, with the superclass spans coming
     * first.
     */
    public AsymmetricAction(Parcel parcel) {
        this.showText = false;
        readFromParcel(parcel);
    }

    public AsymmetricAction(String text, String imageUrl, int position) {
        this.showText = false;
        this.text = text;
        this.imageUrl = imageUrl;
        this.position = position;
    }

    @Override
    public View bindView(Context context, View view) {
        // The view must contain the ids image, text, text_gradient, text_sub, text_ad and
        // clickable, because each lookup is cast and used without a null check.
        final NetworkImageView niv = (NetworkImageView)view.findViewById(R.id.image);
        view.setBackgroundColor(this.backgroundColor);

        if(this.cropImage){
            niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            niv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        niv.setDefaultImageResId(this.defaultImageResId);
        // Image source priority: a non-zero resource id wins, then a non-empty URL. Otherwise an
        // empty URL clears any loaded image, and the splash drawable replaces the default set just
        // above.
        if(this.imageResId != 0) {

            niv.setImageResource(this.imageResId);
        }else if(this.imageUrl != null && !this.imageUrl.isEmpty()){
            niv.setImageUrl(this.imageUrl, TFApplication.apiClient.imageLoader);
        }else{
            niv.setImageUrl("", TFApplication.apiClient.imageLoader);
            niv.setDefaultImageResId(R.drawable.splash);
        }

        TextView tv = (TextView)view.findViewById(R.id.text);
        tv.setText(this.text);
        // The title and its gradient overlay share one flag, so they always show or hide together.
        tv.setVisibility(this.showText ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.text_gradient).setVisibility(this.showText ? View.VISIBLE : View.GONE);

        TextView tv2 = (TextView)view.findViewById(R.id.text_sub);
        if(this.subtitle != null){
            tv2.setText(this.subtitle);
            tv2.setVisibility(View.VISIBLE);
        }else{
            tv2.setVisibility(View.GONE);
        }

        TextView adText = (TextView)view.findViewById(R.id.text_ad);
        adText.setVisibility(this.showAd? View.VISIBLE: View.GONE);
        // A zero ad color skips the call, and the label keeps whatever background the view already
        // has.
        if(this.adBackgroundColor != 0){
            adText.setBackgroundColor(this.adBackgroundColor);
        }
        ClickableArea ca = (ClickableArea)view.findViewById(R.id.clickable);
        // The item registers itself, so taps on the clickable area go to onClick below.
        ca.setOnClickListener(this);

        return view;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {

        // The layout is inflated with attachToRoot false, so the parent only supplies layout
        // params and the grid adds the view itself.
        return LayoutInflater.from(context)
                    .inflate(R.layout.home_gridview_adapter_item, parent, false);
    }

    public void setAdBackgroundColor(int color){
        this.adBackgroundColor = color;
    }

    public void setLaunchIntent(Intent intent){
        this.launchIntent = intent;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.text = parcel.readString();
        this.imageUrl = parcel.readString();
        this.imageResId = parcel.readInt();
        this.position = parcel.readInt();
        // The crop flag travels as an int, 1 for true and anything else for false, matching
        // writeToParcel.
        this.cropImage = parcel.readInt() == 1;
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setShowAd(boolean ad){
        this.showAd = ad;
    }

    public void setDefaultImageResId(int resId){
        this.defaultImageResId = resId;
    }

    public void setShowText(boolean st){
        this.showText = st;
    }

    public void enableCropImage(){
        this.cropImage = true;
    }

    public void setBackgroundColor(int color){
        this.backgroundColor = color;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void onClick(View v){
        // A tap can trigger both actions: the listener runs first, then the activity starts from
        // the tapped view's context.
        if(this.clickListener != null){
            this.clickListener.onClick(v);
        }
        if(this.launchIntent != null) {
            v.getContext().startActivity(this.launchIntent);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must mirror readFromParcel exactly, or every field after a mismatch
        // reads the wrong value.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.text);
        parcel.writeString(this.imageUrl);
        parcel.writeInt(this.imageResId);
        parcel.writeInt(this.position);
        parcel.writeInt(this.cropImage ? 1: 0);
    }
}
