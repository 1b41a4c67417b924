package com.pelnoren.audiobook.app.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Base of the entities a web pay page carries (products, refunds): the product id they pay for.
 * Subclasses write this state first in writeToParcel and read it back first through
 * WebPayExtendEntity(Parcel).
 */
public abstract class WebPayExtendEntity implements Parcelable, Cloneable {

    public String productId;

    public WebPayExtendEntity() {
    }

    public WebPayExtendEntity(Parcel in) {
        // Reads in the order writeToParcel writes. A subclass reads its own fields after this
        // constructor and writes them after super.writeToParcel.
        this.productId = in.readString();
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Whether the entity names a product to pay for.
     */
    public boolean isChecked() {
        // Null or empty id gives false.
        return !TextUtils.isEmpty(getProductId());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a subclass's mutable fields end up shared with
        // the copy.
        return super.clone();
    }
}
