package com.dalmetro.calendario_cumple.clases;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.g;
import androidx.appcompat.widget.Toolbar;

/**
 * Forwards content views, menu and lifecycle calls to one lazily created delegate.
 */
public abstract class DelegatePreferenceActivity extends PreferenceActivity {

    private g delegate;

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    private g getDelegate() {
        // Created on first use and kept for the activity's lifetime; every override goes through
        // this getter.
        if (delegate == null) {
            delegate = g.a(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().c();
    }

    @Override
    public void invalidateOptionsMenu(){
        getDelegate().f();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls run before super.onCreate, unlike the other lifecycle overrides,
        // which call super first; keep that order.
        getDelegate().e();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().h();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().j();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    /**
     * The setContentView and addContentView overrides never call super, so all content goes
     * through the delegate.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().c(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }
}
