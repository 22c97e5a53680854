/*
 * Base for fragments that ButterKnife-bind their view, register with the default EventBus and hold
 * RxJava subscriptions for as long as the view exists. onCreateView inflates layout(), binds, and
 * calls initView and then initData. Only after that does it register with EventBus, so subscriber
 * methods cannot run before setup finishes. onDestroyView reverses these steps.
 */
package com.pelsavio.speedy.ui.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    protected CompositeDisposable compositeDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        initData();
        EventBus.getDefault().register(this);
        return view;
    }

    protected abstract int layout();

    protected void initView(View view){}


    protected void initData() {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        // clear, unlike dispose, leaves the composite reusable, so addSubject can add to it again
        // if the view is recreated.
        if(compositeDisposable != null && !compositeDisposable.isDisposed()){
            compositeDisposable.clear();
        }
    }

    // Gives every subclass at least one subscriber method so registering never fails
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDummy(Event event){}
    public static class Event{}

    /**
     * Creates the composite lazily on first use; every disposable added here is released in
     * onDestroyView.
     */
    protected void addSubject(Disposable disposable){
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }
}
