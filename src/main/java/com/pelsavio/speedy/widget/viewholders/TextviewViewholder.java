/*
 * Shows a NamedCallback as a clickable text row: the name is the label, and tapping the row runs
 * its callback.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.model.NamedCallback;

public class TextviewViewholder extends BaseViewHolder<NamedCallback> {

    @BindView(R.id.tv_textview)
    TextView tv;
    Context context;

    @Override
    public void onBind(NamedCallback input) {
        tv.setText(input.getName());
        // The lambda captures this bind's input, so rebinding a recycled row replaces the listener
        // and a tap runs the current item's callback.
        tv.setOnClickListener(view -> input.getCallback().run());

    }

    public TextviewViewholder(ViewGroup viewGroup) {
        super((ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_textview, viewGroup, false));
        ButterKnife.bind(this, itemView);
        context = viewGroup.getContext();
    }

}
