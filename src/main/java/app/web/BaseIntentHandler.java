/*
 * Presenter base whose subclasses receive an incoming Intent through onIntent.
 */
package app.web;

import android.content.Intent;

import app.callback3.MvpPresenter;

public abstract class BaseIntentHandler extends MvpPresenter {
    public abstract void onIntent(Intent intent);
}
