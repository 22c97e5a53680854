/*
 * Gives activities a shared holder for RxJava subscriptions. Subclasses register each Disposable
 * through addDisposable, and onDestroy then clears every registered one together.
 */
package com.pelsavio.speedy.ui.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created lazily by the first addDisposable call, so it stays null for activities that never
     * subscribe; onDestroy checks for that before clearing.
     */
    protected CompositeDisposable disposables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes every subscription held, so work such as a pending delayed emission
            // does not run after the activity is gone.
            disposables.clear();
        }
    }

    // Collects subscriptions so they are released together in onDestroy
    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
