/*
 * Shows the loading_view layout in a dialog sized to 80% of the screen width, with its btn_allow
 * button hidden; the content is built in onCreate.
 */
package com.pelsavio.speedy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelsavio.speedy.R;

public class LoadingDialog extends Dialog {

    private Context context;
    private Callback callback;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    /**
     * The inflated root has no parent, so its own layout width is dropped and the window width is
     * set here instead, for example 864 px on a 1080 px display.
     */
    public void setupContent() {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
        this.setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.btn_allow).setVisibility(View.GONE);
    }

    /**
     * Stores the callback; the Callback interface declares no methods.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
    }
}
