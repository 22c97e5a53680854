/*
 * Shows one TextHolder's text in a single TextView row built from item_safe.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.model.TextHolder;

public class SecuritySafeViewholder extends BaseViewHolder<TextHolder> {

    @BindView(R.id.tv_item_safe)
    TextView tv;

    @Override
    public void onBind(TextHolder input) {
        tv.setText(input.getText());
    }

    public SecuritySafeViewholder(ViewGroup viewGroup) {
        // Inflated unattached, as the RecyclerView adds rows itself; tv is set only once
        // ButterKnife.bind has run on itemView.
        super((ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_safe, viewGroup, false));
        ButterKnife.bind(this, itemView);
    }

}
